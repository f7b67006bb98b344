/*
 * Runnable posted after a failed characteristic write; it calls the connection callback's
 * onBusyFail on the handler's thread, or logs an error when no callback is set.
 */
package com.bravitor.ble;

import com.bravitor.c01.util.Logger2;

class CharacteristicWriteFailTask implements Runnable {

    final GattCallback owner;

    CharacteristicWriteFailTask(GattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.connection.callback != null) {
            owner.connection.callback.onBusyFail();
        } else {
            Logger2.error("onCharacteristicWrite callback null");
        }
    }
}
