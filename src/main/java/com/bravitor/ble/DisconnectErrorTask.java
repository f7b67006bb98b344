/*
 * Runnable posted for a disconnect whose disconnectReason is 2; it calls the connection callback's
 * release(), or logs a warning when no callback is set.
 */
package com.bravitor.ble;

import com.bravitor.c01.util.Logger2;

class DisconnectErrorTask implements Runnable {

    final GattCallback owner;

    DisconnectErrorTask(GattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.connection.callback != null) {
            owner.connection.callback.release();
        } else {
            Logger2.warn("onConnectionStateChange onErrorDisconnected callback null");
        }
    }
}
