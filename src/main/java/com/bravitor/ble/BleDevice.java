/*
 * Keeps one shared BLE link: it scans with the platform LE scan API, connects by MAC to a lock
 * whose serial matched, to an OTA target or to a bracelet, and writes outgoing data to one
 * characteristic of gattService. The fields gatt, gattService, connectionState,
 * descriptorWriteSuccess and lock are package-visible, and the scan and GATT listeners are built
 * with this instance. This class never assigns gattService and only ever clears
 * descriptorWriteSuccess and connectionState, so sending relies on them being set from outside it.
 * release runs before each scan and each lock or OTA connect, so those attempts start from a
 * closed GATT.
 */
package com.bravitor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drariro.air.ble.DrariroGattCallBack;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.FormatUtils;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.LocationUtil;

import java.util.ArrayList;
import java.util.UUID;

/**
 * BLE设备类
 */
public class BleDevice {

    public static BleDevice instance;
    Handler handler = new MainHandler();
    // BlueTooth GATT (Generic Attribute Profile)
    volatile BluetoothGatt gatt;
    // 写入特征值所在的GATT服务, 为空时不发送
    BluetoothGattService gattService = null;
    /**
     * Used by connectDevice; connectOta and connectBracelet pass their own callbacks to
     * connectGatt instead.
     */
    private final BluetoothGattCallback gattCallback = new GattCallback(this);
    /**
     * sendPackets spins until this is true or 3000 ms pass; this class only sets it to false, in
     * release and disconnectByUser, so a true value comes from outside the class.
     */
    volatile boolean descriptorWriteSuccess = false;

    // Connection status
    public int connectionState;

    /**
     * Taken from startLeScan's return value, so a refused scan leaves it false and can be retried;
     * both scan starters return early while it is true.
     */
    private volatile boolean scanning = false;

    byte[] keyBuffer = new byte[16];

    /**
     * The lock being scanned for, set only once Bluetooth and location are ready; onDeviceFound
     * compares its serial, and reconnect returns at once while it is null.
     */
    Lock lock;

    /**
     * Must be set through setCallback first: both scan starters return while it is null, and
     * startScanForLock calls its checkEnvironment before scanning.
     */
    AbsBleCallback callback;

    /**
     * The platform stops a scan only when given the listener that started it, so stopScan passes
     * this same object.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);

    //record the mac connected
    String macAddress = "";

    // Number of reconnection
    int reconnectCount = 0;

    /**
     * 是否成功向蓝牙描述符写入特征值
     */
    private boolean isDescriptorWriteSuccess() {
        return this.descriptorWriteSuccess;
    }

    /**
     * Stored and returned through setMode, setState and getMode; no method here branches on it.
     */
    int mode = 1;
    /**
     * 断开蓝牙的原因
     * reason = 1   主动断开
     * reason = 2   不关弹窗
     */
    int disconnectReason = 0;

    private Context context = BaseApplication.getApplication();

    private BleDevice() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized BleDevice getInstance() {
        if (instance == null) {
            instance = new BleDevice();
        }
        return BleDevice.instance;
    }

    /**
     * 通知蓝牙回调重置
     */
    public void notifyCallbackReset() {
        // Only cancels the callback's timer; connection and scan state are left untouched.
        if (callback != null) {
            callback.cancelTimer();
        }
    }

    /**
     * 蓝牙断开，重连次数重置
     */
    public void disconnectByUser() {
        Logger2.info("App actively disconnects Bluetooth disconnect");
        // Reason 1 marks a user disconnect; reconnect and disconnectWithoutCloseDialog use 2.
        disconnectReason = 1;
        descriptorWriteSuccess = false;
        // Only disconnects: gatt stays non-null and open until release or closeGatt closes it.
        if (gatt != null) {
            gatt.disconnect();
        }
        AesUtils.clearCallbackKey();
        // Resetting the count lets a later run of reconnect calls count again from 1.
        reconnectCount = 0;
        connectionState = 0;

    }

    public void disconnectWithoutCloseDialog() {
        Logger2.info("App actively disconnects Bluetooth disconnectWithOutCloseDialog");
        disconnectReason = 2;
        // When gatt exists it is disconnected and then closed at once by release; with no gatt,
        // descriptorWriteSuccess keeps its value.
        if (gatt != null) {
            gatt.disconnect();
            release();
        }
        AesUtils.clearCallbackKey();
        reconnectCount = 0;
        connectionState = 0;

    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * 重连机制
     */
    final void reconnect() {
        // Only tears the link down: it counts the attempt, disconnects, marks reason 2 and zeroes
        // the state, but opens no connection itself; without a lock it does nothing.
        if (lock == null) {
            Logger2.error("BLEDevice reconnection ic_lock = null");
            return;
        }
        reconnectCount++;
        if (gatt != null) {
            gatt.disconnect();
        }

        disconnectReason = 2;

        AesUtils.clearCallbackKey();
        connectionState = 0;
        Logger2.info("BLEDevice initiates reconnection, number of times" + reconnectCount);
    }


    public int getMode() {
        return mode;
    }

    /**
     * 获取蓝牙适配器
     *
     * @return BluetoothAdapter
     */
    private BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public Lock getLock() {
        return lock;
    }

    public boolean isConnected() {
        // Only 2 counts as connected; this class writes nothing but 0 to connectionState.
        return connectionState == 2;
    }

    public boolean isScanning() {
        return scanning;
    }

    // Names the screens use for members of this class
    public void connect(Lock aLock) { startScanForLock(aLock); }
    /**
     * login, like connect, only starts a scan; a connection follows when onDeviceFound matches the
     * lock's serial.
     */
    public void login(Lock aLock) { startScanForLock(aLock); }
    public void disconnect() { disconnectByUser(); }
    /**
     * reset closes and drops the GATT; it does not stop a scan.
     */
    public void reset() { release(); }
    /**
     * setState changes mode, not connectionState.
     */
    public void setState(int state) { setMode(state); }


    /**
     * 根据蓝牙地址,获取蓝牙
     *
     * @param address
     * @return 蓝牙实例
     */
    private BluetoothDevice getRemoteDevice2(String address) {
        // getRemoteDevice throws IllegalArgumentException for an address that is not upper-case
        // colon-separated hex, so callers normalize the MAC first.
        return getBluetoothAdapter().getRemoteDevice(address);
    }

    /**
     * Unlike release, it leaves descriptorWriteSuccess and the key cleared by
     * AesUtils.clearCallbackKey as they are.
     */
    public void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connectionState = 0;
    }

    public void setCallback(AbsBleCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始扫描某个锁的蓝牙mac地址
     */
    public void startScanForLock(Lock aLock) {
        // release comes first, so even a call rejected below for a null lock, a missing callback
        // or a running scan drops any current GATT.
        release();

        if (aLock == null) {
            return;
        }
        if (callback == null) {
            Logger2.error("BLEDevice startScanLock callback = null");
            return;
        }
        if (scanning) {
            Logger2.error("BLEDevice startScanLock is already searching for a door lock");
            return;
        }
        // checkEnvironment runs before the readiness test; if Bluetooth or location is not ready
        // nothing starts and lock keeps its old value.
        callback.checkEnvironment();
        if (BleUtils.isBluetoothEnabled() && LocationUtil.isLocationReady()) {
            lock = aLock;
            if (scanCallback != null) {
                Logger2.warn("BLEDevice starts searching for Bluetooth");
                scanning = getBluetoothAdapter().startLeScan(scanCallback);
            }
        }
    }

    /**
     * 停止搜索
     */
    public void stopScan() {
        if (scanCallback != null) {
            Logger2.warn(context.getPackageName() + "BLEDevice stops searching for Bluetooth");
            getBluetoothAdapter().stopLeScan(scanCallback);
            scanning = false;
        }
    }

    /**
     * 扫描到一个蓝牙设备
     *
     * @param device 蓝牙对象
     */
    void onDeviceFound(BluetoothDevice device, String sn) {

        if (TextUtils.isEmpty(device.getName())) {
            return;
        }
        String address = device.getAddress();
        Logger2.warn("BLEDevice search for Bluetooth".concat(FormatUtils.stripMacSeparators(address)));
        if (lock != null) {
            // sn is compared case-sensitively with the stored serial, and only while lock is set.
            if (lock.getSn().equals(sn)) {
                // 连接找到的设备
                connectDevice(address);
            }
        }
    }

    /**
     * 连接门锁蓝牙
     *
     * @param mac MAC Address
     */
    void connectDevice(String mac) {
        // Scanning stops before connecting, and release closes any old GATT and sets
        // connectionState to 0 ahead of the checks below.
        stopScan();
        release();

        if (connectionState == 2) {
            Logger2.warn("BLEDevice has been connected to the door lock and does not need to be connected repeatedly");
            return;
        }
        // Two MAC forms are accepted: 12 bare hex digits, upper-cased and passed to
        // formatMacAddress, or six colon-separated pairs, only upper-cased, e.g. a1:b2:c3:d4:e5:f6
        // becomes A1:B2:C3:D4:E5:F6; any other form leaves macAddress at its previous value,
        // initially empty.
        if (mac.matches("(?:[0-9A-Fa-f]{2}){6}")) {
            macAddress = FormatUtils.formatMacAddress(mac.toUpperCase());
        } else if (mac.matches("(?:[0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            macAddress = mac.toUpperCase();
        }
        Logger2.info("connect");
        if (connectionState == 0) {
            if (gatt == null) {
                Logger2.info("Initialize gatt".concat(macAddress));
                BluetoothDevice device = getRemoteDevice2(macAddress);
                if (device == null) {
                    return;
                }
                Logger2.info("Initialize gatt successfully and connect");
                // autoConnect false asks for a direct connection; its events go to gattCallback.
                gatt = device.connectGatt(context, false, gattCallback);
            } else {
                Logger2.info("Gatt connection");
                gatt.connect();
            }
        }
    }

    /**
     * close, unlike disconnect, frees the platform GATT client, so gatt is nulled and the next
     * connect opens a new one.
     */
    public void release() {
        descriptorWriteSuccess = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        AesUtils.clearCallbackKey();
        connectionState = 0;
    }

    /**
     * 逐包发送数据报
     *
     * @param lockData 分包后的数据报
     */
    public void sendPackets(ArrayList<BleDatagram> lockData) {
        if (lockData == null) {
            Logger2.error("BleDevice send lockData = null");
            return;
        }
        // Without gattService nothing is sent and the link is dropped through disconnectByUser.
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(
                    UUID.fromString("00009600-0000-1000-8000-00805f9b34fb"));
            if (characteristic == null) {
                Logger2.warn("BLEDevice send characteristic null");
                disconnectByUser();
                return;
            }
            Logger2.info("Send waits for callback onDescriptorWrite success=" + isDescriptorWriteSuccess());
            long start = System.currentTimeMillis();
            // Spins on the calling thread without sleeping for up to 3000 ms, and each packet then
            // adds 100 ms of sleep, so e.g. 5 packets block the caller for at least 500 ms; a
            // timeout disconnects and sends nothing.
            while (true) {
                if (isDescriptorWriteSuccess()) {
                    break;
                }
                if ((System.currentTimeMillis() - start) > 3000L) {
                    Logger2.error("The callback result waiting for onDescriptorWrite success timed out");
                    disconnectByUser();
                    return;
                }
            }
            int count = lockData.size();
            for (int i = 0; i < count; i++) {
                BleDatagram data = lockData.get(i);
                // encode gives the packet as ints, which ByteUtils.intsToBytes turns into the
                // bytes written.
                byte[] bytes = ByteUtils.intsToBytes(data.encode());
                characteristic.setValue(bytes);
                try {
                    // The pause comes before every write, the first included; Android handles one
                    // GATT operation at a time, so this spaces the writes apart.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt flag is restored and the remaining packets are not sent; the
                    // link stays up.
                    Thread.currentThread().interrupt();
                    return;
                }
                if (characteristic == null) {
                    Logger2.error("BLEDevice send characteristic null");
                    disconnectByUser();
                    return;
                }
                if (gatt == null) {
                    Logger2.error("BLEDevice send mGatt null");
                    disconnectByUser();
                    return;
                }
                Logger2.warn("Outsourcing id:" + data.getCommand() + "-index:" + data.getIndex() + "-Send AES encrypted data: " + ByteUtils.bytesToHex(bytes));
                gatt.writeCharacteristic(characteristic);
            }
        } else {
            disconnectByUser();
        }
    }

    /**
     * send bytes
     *
     * @param bytes 待发送的字节, 按20字节分包
     */
    public void sendBytes(byte[] bytes) {
        // Unlike sendPackets, this neither waits for descriptorWriteSuccess nor frames the data as
        // BleDatagram; it writes the raw bytes in pieces.
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(
                    UUID.fromString("00009600-0000-1000-8000-00805f9b34fb"));
            if (characteristic == null) {
                Logger2.warn("BLEDevice send characteristic null");
                disconnectByUser();
                return;
            }
            if (gatt == null) {
                Logger2.error("BLEDevice send mGatt null");
                disconnectByUser();
                return;
            }
            // e.g. 45 bytes: 45 / 20 = 2 with remain 5, so pieceCount is 3 and the pieces hold 20,
            // 20 and 5 bytes; 40 bytes give two full pieces, and an empty array sends nothing.
            int atom = 20;
            byte[] datagram;
            int len = bytes.length;
            int pieceCount = len / atom;
            int remain = len % atom;
            if (remain > 0) {
                pieceCount += 1;
            }
            for (int i = 0; i < pieceCount; i++) {
                if (remain > 0 && i == pieceCount - 1) {
                    // 最后一包
                    datagram = new byte[remain];
                } else {
                    // 非最后一包
                    datagram = new byte[atom];
                }
                // Offset i * 20 stays inside bytes because only the last piece can be shorter than
                // 20.
                System.arraycopy(bytes, i * atom, datagram, 0, datagram.length);
                characteristic.setValue(datagram);
                if (gatt == null) {
                    Logger2.error("BLEDevice send mGatt = null");
                    disconnectByUser();
                    return;
                }
                if (characteristic == null) {
                    Logger2.error("BLEDevice send characteristic = null");
                    disconnectByUser();
                    return;
                }
                gatt.writeCharacteristic(characteristic);
                Logger2.warn("send data:" + ByteUtils.bytesToHex(datagram));
                // A 10 ms pause follows every piece but the last; an interrupt during it is only
                // logged, the flag stays cleared and sending goes on.
                if ((pieceCount - 1) > i) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            disconnectByUser();
        }
    }

    void enableNotification(BluetoothGattService service, UUID characteristicUUID) {
        if (service == null) {
            Logger2.error("enableNotification service = null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            Logger2.error("enableNotification getCharacteristic return null");
            return;
        }
        // Enable the notification of the characteristic.
        boolean isOpen = gatt.setCharacteristicNotification(characteristic, true);
        Logger2.info("enableNotification Whether the channel is open..." + "" + "isOpen == " + isOpen);
        // Notifications need both steps: setCharacteristicNotification above only turns on local
        // delivery, and writing ENABLE_NOTIFICATION_VALUE to this descriptor asks the device to
        // send them; the write's outcome arrives later through the GATT callback.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean writeDescriptor = gatt.writeDescriptor(descriptor);
        Logger2.info("writeDescriptor == " + writeDescriptor);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /*----------------------------------ota升级--------------------------------------------------*/

    public void startScanForLockWithCallback(Lock aLock, BluetoothAdapter.LeScanCallback callback) {
        // Same checks as startScanForLock, but checkEnvironment is skipped and the given listener,
        // not scanCallback, gets results; stop it with stopScanWithCallback, since stopScan only
        // stops scanCallback.
        release();

        if (aLock == null) {
            return;
        }
        if (this.callback == null) {
            Logger2.error("BLEDevice startScanLock callback = null");
            return;
        }
        if (scanning) {
            Logger2.error("BLEDevice startScanLock is already searching for a door lock");
            return;
        }
        if (BleUtils.isBluetoothEnabled() && LocationUtil.isLocationReady()) {
            lock = aLock;
            Logger2.warn("BLEDevice starts searching for Bluetooth");
            boolean startLeScan = getBluetoothAdapter().startLeScan(callback);
            this.scanning = startLeScan;
        }
    }

    public void stopScanWithCallback(BluetoothAdapter.LeScanCallback scanCallback) {
        Logger2.warn("BLEDevice stops searching for Bluetooth");
        getBluetoothAdapter().stopLeScan(scanCallback);
        scanning = false;
    }

    /**
     * OTA蓝牙连接
     *
     * @param mac MAC Address
     */
    public void connectOta(String mac, BluetoothGattCallback gattCallback) {
        // Unlike connectDevice, the MAC is normalized before release and a running scan is not
        // stopped; connection events go to the caller's gattCallback.
        if (mac.matches("(?:[0-9A-Fa-f]{2}){6}")) {
            macAddress = FormatUtils.formatMacAddress(mac.toUpperCase());
        } else if (mac.matches("(?:[0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            macAddress = mac.toUpperCase();
        }
        release();
        Logger2.info("Initialize ota connect");
        if (connectionState == 0) {
            if (gatt == null) {
                Logger2.info("Initialize ota Bluetooth gatt".concat(macAddress));
                BluetoothDevice device = getRemoteDevice2(macAddress);
                if (device == null) {
                    return;
                }
                Logger2.info("Initialize ota Bluetooth gatt successfully and connect");
                gatt = device.connectGatt(context, false, gattCallback);
            } else {
                Logger2.info("Ota Bluetooth gatt connection");
                gatt.connect();
            }
        }
    }


    /*----------------------------------连接milink接下来一系列操作蓝牙--------------------------------------------------*/

    /**
     * 连接milink手环蓝牙
     *
     * @param mac MAC Address
     */
    public void connectBracelet(String mac, DrariroGattCallBack drariroGattCallBack) {

        // Checked before anything else; this method never calls release, so an existing gatt is
        // reused through gatt.connect below rather than replaced.
        if (connectionState == 2) {
            Logger2.warn("BLEDevice has been connected to the bracelet, no need to repeat the connection");
            return;
        }
        stopScan();

        if (mac.matches("(?:[0-9A-Fa-f]{2}){6}")) {
            macAddress = FormatUtils.formatMacAddress(mac.toUpperCase());
        } else if (mac.matches("(?:[0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            macAddress = mac.toUpperCase();
        }
        Logger2.info("connect");
        if (connectionState == 0) {
            if (gatt == null) {
                Logger2.info("Initialize the bracelet gatt".concat(macAddress));
                BluetoothDevice device = getRemoteDevice2(macAddress);
                if (device == null) {
                    return;
                }
                Logger2.info("Initialize the bracelet gatt successfully and connect");
                gatt = device.connectGatt(context, false, drariroGattCallBack);
            } else {
                Logger2.info("Bracelet gatt connection");
                // connect reopens the existing client, which keeps reporting to the callback it
                // was created with rather than drariroGattCallBack.
                gatt.connect();
            }
        }
    }

    /**
     * 主线程Handler
     */
    static final class MainHandler extends Handler {
        /**
         * The main looper makes messages posted here run on the UI thread, whichever thread
         * created BleDevice.
         */
        public MainHandler() {
            super(Looper.getMainLooper());
        }
    }


}
