/*
 * Receives Bluetooth LE scan results for the scan screen. Devices without a name are skipped. A
 * name containing either marker substring is logged, then turned into a Wrist with the signal, the
 * address without separators, the name as remark, the lock's serial and the user id. The Wrist is
 * handed to the activity to add or update.
 */
package com.bravitor.ui.activity.wrist;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.FormatUtils;
import com.bravitor.c01.util.Logger2;

class WristScanCallback implements BluetoothAdapter.LeScanCallback {
    final ScanWristActivity activity;

    WristScanCallback(ScanWristActivity o) {
        activity = o;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.contains("UD") || name.contains("\u5feb\u52372")) {
            Logger2.warn("Discover the bracelet broadcast:" + ByteUtils.bytesToHex(scanRecord));
            Logger2.warn("Search for the bracelet".concat(device.getAddress()));
            Wrist wrist = new Wrist();
            // The signal is stored as a decimal string, so an rssi of -67 becomes "-67".
            wrist.setSignal("" + rssi);
            wrist.setDevice_id(FormatUtils.stripMacSeparators(device.getAddress()));
            wrist.setRemark(name);
            wrist.setSn(activity.lock.getSn());
            wrist.setUid(UserSession.getUid());
            activity.addOrUpdateWrist(wrist);
        }
    }
}
