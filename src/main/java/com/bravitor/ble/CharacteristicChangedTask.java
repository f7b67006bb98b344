/*
 * Runnable posted by GattCallback that hands a notified value and connection.lock to
 * callback.onResponse; the callback was checked for null before posting.
 */
package com.bravitor.ble;

class CharacteristicChangedTask implements Runnable {

    final GattCallback owner;
    final byte[] value;

    CharacteristicChangedTask(GattCallback owner, byte[] value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        owner.connection.callback.onResponse(value, owner.connection.lock);
    }
}
