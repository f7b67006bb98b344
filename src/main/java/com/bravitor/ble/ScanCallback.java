/*
 * Legacy LE scan callback that logs each scan record as hex and decodes an sn from it with SnCodec
 * using the device's keyBuffer. It then reports the device with that sn to onDeviceFound.
 */
package com.bravitor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

@SuppressWarnings("deprecation")
class ScanCallback implements BluetoothAdapter.LeScanCallback {
  final BleDevice connection;



  ScanCallback(BleDevice connection) {
    this.connection = connection;
  }

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    Logger2.warn("Found sn:" + ByteUtils.bytesToHex(scanRecord));
    String sn = SnCodec.parseBroadcast(scanRecord, connection.keyBuffer);
    // TextUtils.isEmpty covers both null and an empty string, so records that yield no sn are
    // dropped.
    if (TextUtils.isEmpty(sn)) {
      return;
    }

    connection.onDeviceFound(device, sn);
  }
}
