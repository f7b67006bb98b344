/*
 * Maps the chosen dialog item to a lock mode value and sends it to the lock.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.content.DialogInterface;

class SettingChoiceListener implements DialogInterface.OnClickListener {

  final LockSettingActivity activity;

  SettingChoiceListener(LockSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the item index and must lie within toggleValues; item 1 selects toggleValues[1].
    activity.lockModeValue = LockSettingActivity.toggleValues[which];
    activity.sendLockModeCommand();
  }
}
