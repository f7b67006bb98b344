/*
 * Drives the BLE session for wrist sport data on top of the superclass GATT callback. After
 * services are discovered, it enables notifications on one characteristic. Once the SDK parser is
 * ready, it registers the activity's option callback and requests sport data. On disconnect it
 * cancels the activity's timeout timer, dismisses the dialog and releases the device. The read,
 * write, changed and descriptor callbacks only delegate to the superclass.
 */
package com.bravitor.ui.activity.wrist;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.drariro.air.ble.DrariroGattCallBack;
import com.drariro.air.ble.Parser;

import java.util.UUID;

class WristSportDataGattCallback extends DrariroGattCallBack {
    final WristSportDataActivity activity;

    WristSportDataGattCallback(WristSportDataActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        switch (newState) {
            // The timer, dialog and device are cleaned up before the superclass sees the change.
            case BluetoothProfile.STATE_DISCONNECTED:
                // Cancelling first keeps the timeout listener from firing for a session that has
                // already ended.
                if (activity.timeoutTimer != null) {
                    activity.timeoutTimer.cancel();
                }
                activity.dismissProgressDialog();
                if (activity.device != null) {
                    activity.device.release();
                }
                break;
            default:
        }
        // This runs for every state, disconnected or not, so the superclass sees each change.
        super.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onSdkInitOver(Parser parser) {
        // If the activity has no option callback, nothing is registered and no sport data read is
        // requested.
        if (activity.bleCallback != null) {
            parser.setBleOptionCallBack(activity.bleCallback);
            parser.readSportData(true, 0, 0, 0);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The superclass runs first. The notification is enabled only when both the service and
        // the characteristic with these UUIDs exist; otherwise nothing more happens.
        super.onServicesDiscovered(gatt, status);
        BluetoothGattService service = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
            if (characteristic != null)
                WristSportDataActivity.enableNotification(gatt, characteristic, true);
        }
    }
}
