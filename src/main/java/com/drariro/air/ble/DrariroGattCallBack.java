package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

/**
 * GATT callback of a band connection: once the services are found it sets up the Parser (which
 * checks the app's licence) and enables the band's notifications, then hands the parser to
 * onSdkInitOver; afterwards the band's data and write completions go to the parser. Subclasses
 * that override a callback call super.
 */
public abstract class DrariroGattCallBack extends BluetoothGattCallback {

    private final Context mContext;
    private Parser mParser;

    public DrariroGattCallBack(Context context) {
        mContext = context;
    }

    /** The SDK is ready: the parser can be used. Not called when the SDK cannot start. */
    public abstract void onSdkInitOver(Parser parser);

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mParser != null) {
            Parser.destory();
            mParser = null;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        try {
            mParser = Parser.getInstance(mContext, gatt);
        } catch (Exception | LinkageError e) {
            // no licence for this app, or no parser library: the SDK does not start
            Log.e(Parser.TAG, "SDK init failed: " + e);
            return;
        }
        Parser.setCharacteristicNotificationForSport(gatt, gatt.getService(Parser.UUID_AIR_DATA_FFF0), true);
        onSdkInitOver(mParser);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (mParser != null) {
            mParser.onCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (mParser != null) {
            mParser.onCharacteristicWrite(characteristic);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (mParser != null) {
            mParser.onDescriptorWrite(descriptor);
        }
    }
}
