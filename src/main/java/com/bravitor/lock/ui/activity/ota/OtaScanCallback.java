/*
 * Scans BLE advertisements for the lock held by the manager's connection. Once that lock is found,
 * it stops the scan and opens the OTA GATT connection using the manager's gatt callback.
 */
package com.bravitor.lock.ui.activity.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.bravitor.ble.SnCodec;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.FormatUtils;

class OtaScanCallback implements BluetoothAdapter.LeScanCallback {
    final LockOtaManager manager;

    OtaScanCallback(LockOtaManager lockOtaManager) {
        this.manager = lockOtaManager;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // The serial number is parsed from the scan record into the manager's shared resultBuffer;
        // a device whose record yields no serial, or that has no name, is skipped.
        String sN = SnCodec.parseBroadcast(scanRecord, manager.resultBuffer);
        if (TextUtils.isEmpty(sN)) {
            return;
        }
        if (bluetoothDevice.getName() == null || bluetoothDevice.getName().length() == 0) {
            return;
        }
        String address = bluetoothDevice.getAddress();
        Logger2.warn("CustomOtaManager 搜索到蓝牙".concat(FormatUtils.stripMacSeparators(address)));

        Lock lock = manager.bleConnection.getLock();
        // Only an exact serial match with the stored lock triggers the connect, and the scan is
        // stopped before connecting.
        if (lock != null && lock.getSn().equals(sN)) {
            manager.bleConnection.stopScanWithCallback(manager.scanCallback);
            manager.bleConnection.connectOta(address, manager.gattCallback);
        }
    }
}
