/*
 * Receives GATT events for the BluetoothLeService it was built with, keeps that service's
 * connectionState in step, and turns each event into a broadcast. A connection broadcasts
 * ACTION_GATT_CONNECTED and starts service discovery on the static connection. Successful
 * discovery, successful reads and notifications produce further broadcasts, and every write
 * reports its status. A disconnect broadcasts and then closes the connection, so a later
 * handleScanStatus starts from none.
 */
package com.bravitor.c01.otautils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class GattCallbackHandler extends BluetoothGattCallback {

    final BluetoothLeService service;

    GattCallbackHandler(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Intermediate states such as connecting leave connectionState unchanged.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            service.connectionState = BluetoothProfile.STATE_CONNECTED;
            // Discovery is started inside the following log call, on the static connection rather
            // than the gatt argument, and its boolean result is only logged.
            service.broadcastAction("com.quintic.ble.ota.ACTION_GATT_CONNECTED");

            // Attempts to discover services after successful connection.
            Log.i("zhf", "Connected to GATT server and attempting to start service discovery:" +
                   BluetoothLeService.bluetoothGatt.discoverServices());

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The state is cleared before the broadcast, so receivers that call isConnected
            // already see false.
            service.connectionState = BluetoothProfile.STATE_DISCONNECTED;

            Log.i("zhf", "Disconnected from GATT server.");
            service.broadcastAction("com.quintic.ble.ota.ACTION_GATT_DISCONNECTED");
            service.closeGatt();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
         // A failed discovery is only logged; no broadcast follows.
         if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastAction("com.quintic.ble.ota.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            Log.w("zhf", "onServicesDiscovered received: " + status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastCharacteristic(
                 "com.quintic.ble.ota.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    // Characteristic notification
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications use the same action as reads, so receivers handle both in one place.
        service.broadcastCharacteristic("com.quintic.ble.ota.ACTION_DATA_AVAILABLE", characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        //写特征值的状态回调
        service.broadcastIntExtra("com.quintic.ble.ota.ACTION_WRITE_STATUS", status);
    }
}
