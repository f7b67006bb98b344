/*
 * Finds one lock over Bluetooth LE and holds the GATT connection to it as a bound service. connect
 * stores the lock and starts a scan, and LeScanHandler passes each advertisement's serial to
 * handleScanResult. When that serial equals the lock's, handleScanResult broadcasts the device
 * address; given that address, handleScanStatus opens the GATT link. GattCallbackHandler keeps
 * connectionState current and relays GATT events through the package-private broadcast helpers.
 * The connection lives in a static field, so every instance and getBluetoothGatt share it;
 * onUnbind stops the scan and closes it.
 */
package com.bravitor.c01.otautils;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.UUID;

import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.util.FormatUtils;
import com.bravitor.c01.util.Logger2;

public class BluetoothLeService extends Service {

    /**
     * Static, so every instance and getBluetoothGatt see one connection; handleScanStatus sets it,
     * closeGatt nulls it, and GattCallbackHandler starts service discovery on it.
     */
    static BluetoothGatt bluetoothGatt;
    /**
     * Written by GattCallbackHandler on the connect and disconnect callbacks; isConnected reads
     * it.
     */
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    private Lock lock;//需要查询的锁

    private final BluetoothGattCallback gattCallback = new GattCallbackHandler(this);
    private final IBinder binder = new LocalBinder();//要返回的Binder对象
    /**
     * The same callback object goes to startLeScan and stopLeScan, which is how stopScan ends the
     * scan that connect began.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new LeScanHandler(this);

    /**
     * Can be null on a device without Bluetooth; initialize reports that case, and the other
     * methods use the adapter without checking.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean initialize() {
        return getBluetoothAdapter() != null;
    }

    /**
     * Searches for the lock; handleScanResult reports its address, and handleScanStatus connects.
     */
    public void connect(Lock lock) {
        this.lock = lock;
        // A null lock is still stored, which stops handleScanResult from matching later results,
        // but no scan starts.
        if (lock != null) {
            getBluetoothAdapter().startLeScan(scanCallback);
        }
    }

    public void handleScanStatus(String address) {
        // Null or empty addresses are ignored and leave any existing connection in place.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // Closing first releases an earlier connection before the static field is overwritten.
        closeGatt();
        // With autoConnect false, Android attempts a direct connection; results arrive in
        // GattCallbackHandler.
        bluetoothGatt = getBluetoothAdapter().getRemoteDevice(address).connectGatt(this, false, gattCallback);
    }

    /**
     * Only requests the disconnect; the STATE_DISCONNECTED callback then closes and clears the
     * static connection.
     */
    public void disconnect() {
        stopScan();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public boolean isConnected() {
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Null both when no connection exists and when the service has not been found on it.
     */
    public BluetoothGattService getGattService(UUID uuid) {
        return bluetoothGatt == null ? null : bluetoothGatt.getService(uuid);
    }

    public static BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * 关闭此连接，清空BluetoothGatt对象
     */
    public void closeGatt(){

        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    public void stopScan() {
        if (scanCallback != null) {
            Logger2.warn("BluetoothLeService stops searching for Bluetooth");
            getBluetoothAdapter().stopLeScan(scanCallback);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 解绑后方法
     *  执行操作完毕，如果不再需要与Service交互，则调用unbindService(Connection)解绑；
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Runs when the last client unbinds, so neither the scan nor the GATT link outlives the
        // binding.
        stopScan();
        closeGatt();
        return super.onUnbind(intent);
    }


    /**
     * 发送广播
     * @param action 广播类型
     * @param rssioridx 携带信息
     */
    void broadcastIntExtra(String action, int rssioridx) {
        Intent intent = new Intent(action);
        // The extra is stored under the action string itself, so receivers read it with the action
        // as the key.
        intent.putExtra(action, rssioridx);
        sendBroadcast(intent);
    }

    /**
     * 发送广播
     * @param action 广播类型
     */
     final void broadcastAction(final String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastStringExtra(String action, String address) {
        Intent intent = new Intent(action);
        intent.putExtra(action, address);
        sendBroadcast(intent);
    }

    /**
     * 封装通知或读请求发送数据 到activity
     * @param action 广播类型
     * @param characteristic 特征值
     */
     void broadcastCharacteristic(final String action, BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        final byte[] data = characteristic.getValue();
        // A null or empty value sends the intent without the EXTRA_DATA extra.
        if (data != null && data.length > 0) {
            intent.putExtra("com.quintic.ble.ota.EXTRA_DATA", data);
        }
        sendBroadcast(intent);
    }

    /**
     * 处理搜索结果
     * @param device 蓝牙设备
     */
     void handleScanResult(BluetoothDevice device, String sn) {

        // Devices with no name are dropped before logging, even if their serial would match.
        if (TextUtils.isEmpty(device.getName())){
            return;
        }

        String address = device.getAddress();

        Logger2.warn("BluetoothLeService search for Bluetooth: " + FormatUtils.stripMacSeparators(address));
        // The scan stops first, so later advertisements from the same lock do not broadcast the
        // address again.
        if (lock != null && lock.getSn().equals(sn)) {
            stopScan();
            broadcastStringExtra("com.quintic.ble.ota.ACTION_SCAN_STATUS", address);
        }
    }

    /**
     * onBind returns this instance to every client.
     */
    public class LocalBinder extends Binder {
        /**
         * Lets a bound client call connect, disconnect and the GATT accessors on the running
         * service directly.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }
}
