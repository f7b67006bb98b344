/*
 * Turns each Bluetooth LE advertisement into a Lock for the owner fragment. The scan record is
 * parsed into a serial code through the owner's shared 16-byte buffer, and records without a code
 * or devices without a name are dropped. The model is picked from a short slice of the display
 * serial; most models go to the BLE list, CT1 goes to both lists, and serials matching no model
 * are discarded.
 */
package com.bravitor.c01.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.bravitor.ble.SnCodec;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.FormatUtils;
import com.bravitor.c01.util.Logger2;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    final SearchDeviceFragment owner;

    BleScanCallback(SearchDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // Logs the raw record in hex for every advertisement, before any filtering.
        Logger2.warn("Found sn:" + ByteUtils.bytesToHex(scanRecord));

        String mCode = SnCodec.parseBroadcast(scanRecord, owner.scanBuffer);

        if (TextUtils.isEmpty(mCode)) {
            return;
        }

        if (TextUtils.isEmpty(bluetoothDevice.getName())) {
            return;
        }
        Logger2.warn("BLEDevice search for Bluetooth" + bluetoothDevice.getAddress());
        Lock lock = new Lock();
        lock.setSn(mCode);
        lock.setRssi(rssi);
        lock.setBle_mac(FormatUtils.stripMacSeparators(bluetoothDevice.getAddress()));
        lock.setRemark(bluetoothDevice.getName());
        // Takes characters 3 to 6 of the display serial and removes spaces; a serial shorter than
        // 7 characters throws here.
        String sn_mode = lock.getShowSn().substring(3, 7).replace(" ", "");
        if (sn_mode.contains("E1")) {
            lock.setModel("E1");
        } else if (sn_mode.contains("C1N")) {
            lock.setModel("C1N");
        } else if (sn_mode.contains("C1")) {
            lock.setModel("C1");
        } else if (sn_mode.contains("C2")) {
            lock.setModel("C2");
        } else if (sn_mode.contains("C30")) {
            lock.setModel("C30");
        } else if (sn_mode.contains("C32")) {
            lock.setModel("C32");
        } else if (sn_mode.contains("U1")) {
            if (sn_mode.contains("TU1")) {
                lock.setModel("TU1");
            } else {
                lock.setModel("U1");
            }
        } else if (sn_mode.contains("530")) {
            lock.setModel("530");
        } else if (sn_mode.contains("531")) {
            lock.setModel("531");
        } else if (sn_mode.contains("532")) {
            lock.setModel("532");
        } else if (sn_mode.contains("533")) {
            lock.setModel("533");
        } else if (sn_mode.contains("534")) {
            lock.setModel("534");
        } else if (sn_mode.contains("E20")) {
            lock.setModel("E20");
        } else if (lock.getShowSn().equals("00000000000000000000000000000000")) {
            lock.setModel("E1");
        } else if (sn_mode.contains("CT1")) {
            lock.setModel("CT1");
            owner.addWifiDevice(lock);
        } else {
            // CT2 is only added to the Wi-Fi list
            if (sn_mode.contains("CT2")) {
                lock.setModel("CT2");
                owner.addWifiDevice(lock);
            }
            return;
        }
        owner.addBleDevice(lock);
    }
}
