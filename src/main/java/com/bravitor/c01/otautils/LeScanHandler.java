/*
 * Reads each LE advertisement for a lock serial and forwards the device with that serial to
 * BluetoothLeService.handleScanResult.
 */
package com.bravitor.c01.otautils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.bravitor.ble.SnCodec;

class LeScanHandler implements BluetoothAdapter.LeScanCallback{

    final BluetoothLeService service;

    LeScanHandler(BluetoothLeService service) {
        this.service = service;
    }

    /**
     * 搜到设备会调用
     * @param device 搜到的设备
     * @param rssi 设备广播信号强度
     * @param scanRecord 设备发送的广播内容
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // A fresh 16-byte buffer is made for each record and is not read after the parse.
        byte[] key = new byte[16];
        String sn = SnCodec.parseBroadcast(scanRecord, key);
        // Records that yield a null or empty serial are dropped.
        if (TextUtils.isEmpty(sn)){
            return;
        }
        service.handleScanResult(device,sn);
    }
}
