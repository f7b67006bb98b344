package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.R;

/**
 * Runs on the UI thread when the bind countdown ends.
 */
class CatsListTimeoutTask implements Runnable {

  final CatsListCountdownCallback cb;

  CatsListTimeoutTask(CatsListCountdownCallback cb) {
    this.cb = cb;
  }

  @Override
  public void run() {
    cb.activity.showToastById(R.string.tip_binding_timeout);

    cb.activity.dismissProgressDialog();
  }
}
