/*
 * Prepares the OTA file and routes the outcome: on a file or wifi prepare result, it sends message
 * 91 to the command handler when the device is connected and message 0 when it is not; any other
 * result posts FinishActivityTask to report the failure and close the screen.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.lock.ui.activity.ota.LockOtaManager;

class RefreshStatusTask implements Runnable {
  final OtaUpdateFragment controller;

  RefreshStatusTask(OtaUpdateFragment controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    LockOtaManager.PrepareResult res = controller.upgradeManager.prepareFile();
    if (res == LockOtaManager.PrepareResult.PREPARE_FILE_PREPARE
        || res == LockOtaManager.PrepareResult.PREPARE_WIFI_PREPARE) {
      if (controller.device.isConnected()) {
        controller.commandHandler.sendEmptyMessage(91);
      } else {
        controller.commandHandler.sendEmptyMessage(0);
      }
    } else {
      if (controller.commandHandler != null) {
        controller.commandHandler.post(new FinishActivityTask(this));
      }
    }
  }
}
