/*
 * Timer listener that turns an OTA connection countdown into on-screen progress and stops the
 * controller's device listener when the countdown runs out.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.lock.ui.activity.ota.LockOtaManager;
import com.bravitor.c01.util.Logger2;

class CountdownCallback implements TimeoutTimer.TimeoutListener {
  final OtaUpdateFragment controller;

  CountdownCallback(OtaUpdateFragment controller) {
    this.controller = controller;
  }

  @Override
  public void onTick2(long remainMs) {
    LockOtaManager.OtaState state = controller.upgradeManager.getState();
    if (state == LockOtaManager.OtaState.WIFI_FILE_READY) {
      int progress = (int) (200000L - remainMs) * 100 / 200000;
      controller.showProgress("wifi", progress, progress);
    }

    if (state == LockOtaManager.OtaState.VIDEO_FILE_READY) {
      if (controller.pendingRetry) {
        int progress = (int) (200000L - remainMs) * 100 / 200000;
        controller.showProgress("", progress, progress);
      }
    }

    Logger2.warn("ota连接的计时器 " + remainMs / 1000);
  }

  @Override
  public void onTimeout() {
    if (controller.deviceListener != null) {
      controller.deviceListener.stop();
    }
  }
}
