/*
 * Runs on a background thread and polls OTA progress every 100 ms until upgradeManager reports
 * connected. Each successful poll is forwarded as an UPDATE_DATA message. Any other result stops
 * the OTA and marks the manager connected so the loop ends. It then sends the result text as
 * ERROR_CODE and posts message 161 to commandHandler.
 */
package com.bravitor.c01.firmware.upgrade;

import com.quintic.libota.bleGlobalVariables;
import com.bravitor.lock.ui.activity.ota.LockOtaManager;

class OtaResultPoller implements Runnable {
    final OtaUpdateFragment fragment;

    OtaResultPoller(OtaUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int[] data = new int[8];
        while (!fragment.upgradeManager.isConnected()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag before leaving so the owner of the thread can still
                // see it.
                Thread.currentThread().interrupt();
                return;
            }

            if (!Thread.currentThread().isInterrupted()) {
                bleGlobalVariables.otaResult result = fragment.upgradeManager.getOtaProcess(data);
                if (result == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                    fragment.upgradeManager.sendIntArrayMessage(1,
                            "UPDATE_DATA", data);
                } else {
                    fragment.upgradeManager.stopOta();
                    fragment.upgradeManager.setConnected(true);
                    fragment.upgradeManager.sendStringMessage(2,
                            "ERROR_CODE", LockOtaManager.resultMessage(result));
                    fragment.commandHandler.sendEmptyMessage(161);
                }
            }
        }
    }
}
