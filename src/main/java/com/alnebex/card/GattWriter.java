package com.alnebex.card;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.drariro.air.ble.LEOutPutStream;

/**
 * Writes the card reader's commands to its write characteristic, 20 bytes a packet: the next
 * packet goes out when notifyWriteComplete reports the previous write done.
 */
final class GattWriter extends LEOutPutStream {

    GattWriter(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super(gatt, characteristic);
    }

    void notifyWriteComplete() {
        ContinueSend();
    }
}
