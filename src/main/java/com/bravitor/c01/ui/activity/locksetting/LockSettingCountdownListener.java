/*
 * Timer listener for connecting to the lock: ticks do nothing, and the timeout closes the loading
 * dialog, shows the timeout text and leaves the device idle.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.R;
import com.bravitor.c01.timer.TimeoutTimer;

/**
 * Handles the timeout while connecting to the lock.
 */
class LockSettingCountdownListener implements TimeoutTimer.TimeoutListener {

  final LockSettingActivity activity;

  LockSettingCountdownListener(LockSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onTimeout() {
    activity.dismissLoadingDialog();

    activity.showToastById(R.string.tip_connect_timeout);

    // Both checks run, so the device is released whether the timeout hit during a scan or after
    // connecting.
    if (activity.device.isConnected()) {
      activity.device.disconnectByUser();
    }

    if (activity.device.isScanning()) {
      activity.device.stopScan();
    }
  }

  @Override
  public void onTick2(long millisUntilFinished) {

  }
}
