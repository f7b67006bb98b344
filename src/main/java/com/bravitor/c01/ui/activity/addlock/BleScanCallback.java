/*
 * Turns BLE advertisements seen during a lock scan into Lock entries for ScanLockActivity. Each
 * advertisement payload is decoded with the activity's keyBuffer into a serial number. Devices
 * with no decoded serial or no advertised name are dropped. The rest get a model taken from a
 * four-character window of the displayed serial and are then handed to addOrUpdateLock.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.bravitor.ble.SnCodec;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.FormatUtils;
import com.bravitor.c01.util.Logger2;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {

    final ScanLockActivity activity;

    BleScanCallback(ScanLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
        // Logs every advertisement, including the ones that are rejected below.
        Logger2.warn("Found sn:" + ByteUtils.bytesToHex(bytes));
        String sn = SnCodec.parseBroadcast(bytes, activity.keyBuffer);
        if (TextUtils.isEmpty(sn)) {
            return;
        }

        String name = bluetoothDevice.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        Logger2.warn("BLEDevice search for Bluetooth" + bluetoothDevice.getAddress());
        Lock lock = new Lock();
        lock.setSn(sn);
        lock.setRssi(rssi);
        // The MAC is stored in the form FormatUtils.stripMacSeparators returns, and the advertised
        // name doubles as the lock's remark.
        lock.setBle_mac(FormatUtils.stripMacSeparators(bluetoothDevice.getAddress()));
        lock.setRemark(name);
        String showSn = lock.getShowSn();
        // Characters 3 to 6 of the displayed serial are searched, and the order of the checks
        // matters: "C1N" contains "C1" and "TU1" contains "U1", so a window such as "C1N5" is
        // caught by the C1N branch before the C1 test is reached.
        String model = showSn.substring(3, 7);
        if (model.contains("E1")) {
            lock.setModel("E1");
        } else if (model.contains("C1N")) {
            lock.setModel("C1N");
        } else if (model.contains("C1")) {
            lock.setModel("C1");
        } else if (model.contains("C2")) {
            lock.setModel("C2");
        } else if (model.contains("C30")) {
            lock.setModel("C30");
        } else if (model.contains("C32")) {
            lock.setModel("C32");
        } else if (model.contains("U1") && !model.contains("TU1")) {
            lock.setModel("U1");
        } else if (model.contains("530")) {
            lock.setModel("530");
        } else if (model.contains("531")) {
            lock.setModel("531");
        } else if (model.contains("532")) {
            lock.setModel("532");
        } else if (model.contains("533")) {
            lock.setModel("533");
        } else if (model.contains("534")) {
            lock.setModel("534");
        } else if (model.contains("TU1")) {
            lock.setModel("TU1");
        } else if (showSn.equals("00000000000000000000000000000000")) {
            lock.setModel("E1");
        } else {
            return;
        }

        activity.addOrUpdateLock(lock);
    }

}
