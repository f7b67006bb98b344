/*
 * Runnable posted once a descriptor write fails with no retries left; it calls the connection
 * callback's onBusyFail, or logs an error when no callback is set.
 */
package com.bravitor.ble;

import com.bravitor.c01.util.Logger2;

class DescriptorWriteFailTask implements Runnable {

    final GattCallback owner;

    DescriptorWriteFailTask(GattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.connection.callback != null) {
            owner.connection.callback.onBusyFail();
        } else {
            Logger2.error("onDescriptorWrite fail callback null");
        }
    }
}
