/*
 * Reports a failed BLE OTA update: it logs the error and passes false with an empty message to the
 * manager's listener.
 */
package com.bravitor.lock.ui.activity.ota;

import com.bravitor.c01.util.Logger2;

class OtaBleFailRunnable implements Runnable {
    final OtaGattCallback gattCallback;

    OtaBleFailRunnable(OtaGattCallback otaGattCallback) {
        this.gattCallback = otaGattCallback;
    }

    @Override
    public void run() {
        Logger2.error("ota ble update fail!");
        gattCallback.manager.listener.showResult(false, "");
    }
}
