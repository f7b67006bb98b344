/*
 * Runnable posted when service discovery fails with no retries left; it calls the connection
 * callback's onBusyFail, or logs a warning when no callback is set.
 */
package com.bravitor.ble;

import com.bravitor.c01.util.Logger2;

class ServicesDiscoveredTask implements Runnable {

    final GattCallback owner;

    ServicesDiscoveredTask(GattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.connection.callback != null) {
            owner.connection.callback.onBusyFail();
        } else {
            Logger2.warn("onServicesDiscovered callback null");
        }
    }
}
