/*
 * Handles GATT events for the lock's OTA connection and passes them on to the owning
 * LockOtaManager. A connect starts service discovery, a successful discovery starts the BLE update
 * through startOtaUpdateBle, and each successful write calls notifyWriteCompleted so the manager
 * can continue. Values from reads and from notifications both go to onOtaResult. A disconnect, a
 * failed discovery or a failed read reports failure to the manager's listener, either directly or
 * through a runnable posted on the manager's handler.
 */
package com.bravitor.lock.ui.activity.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.bravitor.c01.util.Logger2;

class OtaGattCallback extends BluetoothGattCallback {
    final LockOtaManager manager;

    OtaGattCallback(LockOtaManager otaManager) {
        this.manager = otaManager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // discoverServices is called inside the log message, so service discovery starts here
            // and its boolean result is only logged.
            Logger2.warn("Connected to GATT server and attempting to start service discovery:" + manager.bleConnection.getGatt().discoverServices());

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Logger2.warn("Disconnected from GATT server, status = " + status + "newState: " + newState);
            if (manager.listener != null) {

                Logger2.warn("Disconnected from GATT server:" + status + "  otashbai updateResult");
                manager.setConnected(true);
                // The failure report is posted 200 ms later on the manager's handler instead of
                // being run from this callback.
                manager.handler.postDelayed(new OtaBleFailRunnable(OtaGattCallback.this), 200L);
            }
            if (manager.bleConnection != null) {
                // The GATT is closed whether or not a listener exists.
                manager.bleConnection.closeGatt();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger2.error("minlink onServicesDiscovered " + String.valueOf(status));
            if (manager.listener != null && manager.handler != null) {
                // The failure is posted only when both the listener and the handler are set, but
                // the connection is dropped in every case.
                manager.handler.post(new OtaFailRunnable(OtaGattCallback.this));
            }
            if (manager.bleConnection != null) {
                manager.bleConnection.disconnectByUser();
            }
        } else {
            manager.startOtaUpdateBle();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Tells the manager the previous write has finished.
            manager.notifyWriteCompleted();
        } else {
            String errorMsg = "Gatt write fail,errCode:" + String.valueOf(status);
            // A failed write reaches the manager as message 2, with the status text stored under
            // ERROR_CODE.
            manager.sendStringMessage(2, "ERROR_CODE", errorMsg);
            manager.setConnected(true);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = characteristic.getValue();
            // Read values take the same path as the notifications below.
            manager.onOtaResult(value);
        } else {
            Logger2.error("onBleOtaCharacteristicRead status != GATT_SUCCESS");
            if (manager.listener != null) {
                // Unlike on disconnect, this failure is reported directly from the callback and
                // not posted to the handler.
                manager.listener.showResult(false, "");
            }
            if (manager.bleConnection != null) {
                manager.bleConnection.closeGatt();
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] result = characteristic.getValue();
        manager.onOtaResult(result);
    }

}
