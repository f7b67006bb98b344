/*
 * Shows the OTA failure toast and then closes the host activity, if the fragment still has one;
 * RefreshStatusTask posts it when file preparation fails.
 */
package com.bravitor.c01.firmware.upgrade;

import android.app.Activity;

import drarolin.com.bravitor.R;

class FinishActivityTask implements Runnable {
  final RefreshStatusTask task;

  FinishActivityTask(RefreshStatusTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.controller.showToastById(R.string.ota_failed_please_retry);
    Activity activity = task.controller.getActivity();
    if (activity != null) {
        activity.finish();
    }
  }
}
