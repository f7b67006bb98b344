package com.alnebex.card;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * The card reader's connection: its context, its GATT handle and the callback that wires the
 * reader's service to CardParser (notifications on, write completions and data handed on). An APDU
 * waits at most APDU_DURATION ms for the answer.
 */
final class DrariroService {

    static final long APDU_DURATION = 3000;
    static DrariroService instance;

    final Context context;
    BluetoothGatt bluetoothGatt;
    private CardParser parser;

    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(CardParser.serviceUuid);
            if (service != null) {
                parser = CardParser.getInstance(gatt);
                CardParser.enableNotification(gatt, service, true);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (parser != null) {
                parser.onWriteComplete(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (parser != null) {
                parser.onDataReceived(characteristic);
            }
        }
    };

    DrariroService(Context context) {
        this.context = context;
        instance = this;
    }
}
