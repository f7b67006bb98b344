/*
 * Passes false with an empty message to the manager's listener when run on the manager's handler.
 */
package com.bravitor.lock.ui.activity.ota;

class OtaFailRunnable implements Runnable {
    final OtaGattCallback gattCallback;

    OtaFailRunnable(OtaGattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }

    @Override
    public void run() {
        gattCallback.manager.listener.showResult(false, "");
    }

}
