/*
 * Every click, whatever the view, asks LockSettingActivity to send the reboot command.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.view.View;

class LockSettingClickListener implements View.OnClickListener {

  final LockSettingActivity activity;

  LockSettingClickListener(LockSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.sendRebootCommand();
  }
}
