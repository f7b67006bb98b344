/*
 * Static helpers: a CRC-8 over int values and a Bluetooth-enabled check.
 */
package com.bravitor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.bravitor.c01.application.BaseApplication;

public class BleUtils {
    /**
     * CRC-8计算
     *
     * @param bytes 数据
     * @param len   数据长度
     * @return CRC-8校验码
     */
    public static int computeCrc8(int[] bytes,int len) {
        // Bit by bit, high bit first: each step shifts crc left, XORs 0x07 if bit 7 was set, then
        // XORs 0x07 again if the data bit is set; only the low 8 bits of each value are read, crc
        // is masked to 8 bits after each value, and len 0 gives 0.
        int poly = 0x07;
        int crc = 0;
        int k = 0;
        while (len-- != 0) {
            for (int i = 0x80; i != 0; i >>= 1) {
                if ((crc & 0x80) != 0) {
                    crc <<= 1;
                    crc ^= poly;
                } else {
                    crc <<= 1;
                }
                if ((bytes[k] & i) != 0) {
                    crc ^= poly;
                }
            }
            crc &= 0xFF;
            k++;
        }
        return crc;
    }

    /**
     * 蓝牙是否打开
     *
     * @return Bluetooth open status.
     */
    public static boolean isBluetoothEnabled() {
        // Reads the adapter from the BluetoothManager system service; a device with no adapter
        // counts as disabled.
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) BaseApplication.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static boolean isEnabled() {
        return isBluetoothEnabled();
    }
}
