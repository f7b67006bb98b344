package com.quintic.libota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * Stand-in for the Quintic BLE OTA library (com.quintic.libota): the GATT link that otaManager
 * writes the firmware through.
 */
public class BluetoothLeInterface {

    private BluetoothGatt gatt;

    public boolean bleInterfaceInit(BluetoothGatt btGatt) {
        gatt = btGatt;
        return btGatt != null;
    }

    BluetoothGattCharacteristic dataCharacteristic() {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(bleGlobalVariables.UUID_QUINTIC_OTA_SERVICE);
        return service == null ? null : service.getCharacteristic(bleGlobalVariables.UUID_QUINTIC_OTA_DATA);
    }

    boolean write(byte[] data) {
        BluetoothGattCharacteristic characteristic = dataCharacteristic();
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }
}
