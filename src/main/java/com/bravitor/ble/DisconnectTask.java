/*
 * Runnable posted for a disconnect with any reason other than 2; it calls
 * callback.resetConnection(), or logs a warning when no callback is set.
 */
package com.bravitor.ble;

import com.bravitor.c01.util.Logger2;

class DisconnectTask implements Runnable {

    final GattCallback owner;

    DisconnectTask(GattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.connection.callback != null) {
            owner.connection.callback.resetConnection();
        } else {
            Logger2.warn("onConnectionStateChange callback null");
        }
    }
}
