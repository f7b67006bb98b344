/*
 * Base handler for notifications from a Bluetooth lock, tied to either an activity or a fragment,
 * which it uses for dialogs, toasts and navigation. onResponse validates each notification as a
 * BleDatagram and gathers multi-packet messages through DatagramAssembler. On the last packet it
 * decrypts the payload. With no callback key it runs the key exchange from a seed chosen by
 * checkRootKey. Otherwise it verifies the command, answers key-exchange success with a login,
 * handles the login reply itself and passes every other opcode to the subclass's handleCommand. A
 * TimeoutTimer runs alongside, and the failure handlers cancel it, tell the user and disconnect
 * the shared device.
 */
package com.bravitor.ble;

import android.text.TextUtils;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsBleCallback {

    /**
     * Each constructor sets one of view and activity and leaves the other null, and every UI step
     * below checks both for null, so the same code serves fragment and activity hosts.
     */
    protected BaseFragment view;
    protected BaseActivity activity;

    public AbsBleCallback(BaseActivity view) {
        this.activity = view;
        this.view = null;
        // Java runs field initializers before the constructor body, so timerCallback already
        // exists here and the new timer gets a listener that calls onTimeout.
        this.timer = new TimeoutTimer(timerCallback);
    }


    // When this callback is used, there is a default timer internally
    public AbsBleCallback(BaseFragment view) {
        this.activity = null;
        this.view = view;
        this.timer = new TimeoutTimer(timerCallback);
    }

    /**
     * Uses the caller's timer instead of building one, so expiry goes to whatever listener that
     * timer was built with; a null timer is accepted because every timer helper here checks for
     * null.
     */
    public AbsBleCallback(BaseActivity view, TimeoutTimer timer) {
        this.activity = view;
        this.view = null;
        this.timer = timer;
    }

    public AbsBleCallback(BaseFragment view, TimeoutTimer timer) {
        this.activity = null;
        this.view = view;
        this.timer = timer;
    }

    protected TimeoutTimer.TimeoutListener timerCallback = new BleTimeoutListener(this);
    /**
     * Null only when a two-argument constructor receives null, in which case cancelTimer,
     * restartTimer and startCountdown do nothing.
     */
    protected TimeoutTimer timer;

    public void onResponse(byte[] value,Lock lock) {
        // Packets shorter than four bytes are dropped with only a log line, before any parsing,
        // and the timer is left untouched.
        if (value.length < 4) {
            Logger2.error("onBusinessResponse value length = " + value.length);
            return;
        }

        int[] data = ByteUtils.bytesToInts(value);
        BleDatagram datagram = new BleDatagram(data);
        boolean decode = datagram.decode();

        if (!decode) {
            Logger2.error("onBusinessResponse BLEDatagram.decode = " + decode);
            return;
        }

        // A type-2 datagram ends the exchange before any reassembly: the loading UI closes,
        // MainActivity opens and a FifthLockHolder event carries the lock to subscribers.
        if (datagram.getType() == 2) {
            if (activity != null) {
                activity.dismissLoadingDialog();
                activity.openActivity(MainActivity.class);
            }

            if (view != null) {
                view.dismissProgressDialog();
                view.openActivity(MainActivity.class);
            }

            EventBus.getDefault().post(new FifthLockHolder(lock));
            return;
        }

        int idx = datagram.getIndex();
        int total = datagram.getTotal();

        Logger2.warn("onNotify receives the index of the package:" + idx + " Total number of packages:" + total);

        // Indexes run from 0 to total, so total is the last index, not the count: with total = 2
        // the packets are 0, 1 and 2, the buffer is sized for 3, and assembly fires when idx == 2.
        if (idx == 0) { // The first package
            DatagramAssembler.beginPayload(total + 1);
        }

        // Reassembly goes through static DatagramAssembler calls rather than through this
        // instance, and packets are appended in arrival order; a packet seen before any index-0
        // packet is appended without a fresh beginPayload.
        DatagramAssembler.appendPacket(datagram);

        if (idx == total) // The last package
        {
            Logger2.warn("The last package");
            // Null means the gathered packets could not form a command, and the message is dropped
            // with only a log line.
            BaseCommand command = DatagramAssembler.assemblePackage();

            if (command == null) {
                Logger2.error("OnNotify group package command = null");
                return;
            }

            int[] ints = command.getSendData();

            Logger2.warn("Complete encrypted data after grouping:" + ByteUtils.bytesToHex(ByteUtils.intsToBytes(ints)));

            byte src[] = ByteUtils.intsToBytes(ints);
            byte key[] = AesUtils.getCallbackKey();

            // A missing callback key marks this message as the lock's key-exchange reply: the seed
            // decrypts it and BleCommands.exchangeRandomKeys takes the plaintext. checkRootKey
            // must run first because it sets the seed read two lines later.
            if (key == null) // (null) is the key interaction
            {
                checkRootKey(datagram,lock);
                Logger2.info("Key interaction process");
                byte decrypt[] = AesUtils.decrypt(AesUtils.getSeed(), src);
                // A null or empty plaintext counts as a decryption failure, which stops the timer,
                // shows an error and disconnects.
                if (decrypt == null || decrypt.length == 0) {
                    onDecryptFail();
                    return;
                }

                Logger2.warn("After the door lock return key is decrypted, length = " + decrypt.length);

                BleCommands.exchangeRandomKeys(decrypt);
            } else { // Take the transaction process
                Logger2.info("Take business process");
                byte decrypt[] = AesUtils.decrypt(key, src);
                if (decrypt == null || decrypt.length == 0) {
                    onDecryptFail();
                    return;
                }

                Logger2.warn("Decrypted data:" + ByteUtils.bytesToHex(decrypt));

                // decode runs on the decrypted data put into the command here, and a false result
                // is reported through onVerifyFail.
                command.setData(ByteUtils.bytesToInts(decrypt));

                boolean verified = command.decode();

                if (!verified) {
                    onVerifyFail();
                } else {
                    int opCode = command.getOpCode();
                    command.printInfo();
                    // Opcode 0 is the lock's answer to the key exchange and opcode 1 its answer to
                    // login; any other opcode goes to the subclass's handleCommand.
                    switch (opCode) {
                        case 0:
                            if (command.getStatus() == 1) {
                                Logger2.info("The key interaction is successful, and the login package is sent");
                                // Restarting the timer before sending login gives the login reply
                                // a fresh countdown.
                                restartTimer();

                                // Subclasses can return false from shouldShowProgress to keep this
                                // login dialog hidden.
                                if (shouldShowProgress()) {
                                    if (activity != null)
                                        activity.showLoadingDialogWithText(R.string.bluetooth_logining);
                                    if (view != null)
                                        view.showLoadingDialogWithText(R.string.bluetooth_logining);
                                }

                                User user = lock.getUser();
                                // A lock with no linked User logs in with the uid of the account
                                // signed in to the app, and otherwise with that user's uid.
                                if (user == null) {
                                    Logger2.error("When logging in, the user of the current door lock is null. By default, the uid of the current login account is used");
                                    BleCommands.login(UserSession.getLoginUid());
                                } else {
                                    BleCommands.login(user.getUid());
                                }

                            } else {
                                Logger2.warn("AbsBLECallback onBusinessResponse CONNECTED fail");
                                onConnectFail();
                            }
                            break;
                        case 1:
                            // The generic command is re-read as a LoginCommand from the same
                            // decrypted data so that login fields can be read; a failed decode
                            // counts as a verification failure.
                            LoginCommand loginCommand = new LoginCommand();
                            loginCommand.setData(command.getData());
                            if (!loginCommand.decode()) {
                                onVerifyFail();
                                return;
                            } else {
                                int code = loginCommand.getStatus();

                                if (code == 1) { // Login succeeded
                                    restartTimer();
                                    // The getLoginStatus value becomes the lock's battery text,
                                    // getDeviceId (when not null) becomes battery1 and the serial
                                    // number becomes zb_mac, all before LockHolder is posted, so
                                    // subscribers receive the updated lock.
                                    int battery = loginCommand.getLoginStatus();
                                    lock.setBattery(""+battery);
                                    Integer dianliang = loginCommand.getDeviceId();
                                    Logger2.error("BLEd登录 返回data  battery = "+battery+" || Li_battery = "+dianliang);
                                    if (dianliang != null){
                                        lock.setBattery1(""+loginCommand.getDeviceId());
                                    }
                                    lock.setZb_mac(loginCommand.getSerialNumber());

                                    EventBus.getDefault().post(new LockHolder(lock));

                                    // The lock's clock is set in whole seconds; the division
                                    // truncates, so 1999 ms becomes 1 s.
                                    BleCommands.setTime(System.currentTimeMillis() / 1000);
                                } else {
                                    // A refused login ends the session: the timer stops and the
                                    // device disconnects before the user sees any message.
                                    cancelTimer();
                                    BaseApplication.getDevice().disconnectByUser();

                                    int errorCode = loginCommand.getResult();

                                    Logger2.warn("errorCode Login error code：" + errorCode);
                                    // Error codes 2 and 3 take the same route as a type-2 datagram
                                    // (home screen plus FifthLockHolder); every other code shows
                                    // the text that LoginCommand.getErrorRes maps it to.
                                    if (errorCode == 2 || errorCode == 3) {
                                        if (activity != null) {
                                            activity.dismissLoadingDialog();
                                            activity.openActivity(MainActivity.class);
                                        }

                                        if (view != null) {
                                            view.dismissProgressDialog();
                                            view.openActivity(MainActivity.class);
                                        }

                                        EventBus.getDefault().post(new FifthLockHolder(lock));
                                    } else {
                                        if (activity != null) {
                                            activity.dismissLoadingDialog();
                                            activity.showToastById(LoginCommand.getErrorRes(errorCode));
                                        }

                                        if (view != null) {
                                            view.dismissProgressDialog();
                                            view.showToastById(LoginCommand.getErrorRes(errorCode));
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            handleCommand(command);
                    }
                }
            }
        } else {
            Logger2.info("In the package...");
        }
    }

    /**
     * Chooses the AES seed for the key exchange. TextUtils.isEmpty is true for null as well as an
     * empty string, so both fall back to AesUtils.defaultKey; otherwise the stored session key is
     * read as hex.
     */
    protected void checkRootKey(BleDatagram datagram,Lock lock) {
        // A null lock is reported as a connection failure, and the seed stays as it was.
        if (lock == null) {
            Logger2.error("checkRootKey lock = null");
            onConnectFail();
            return;
        }

        String sessionKey = lock.getSession_key();

        // Key interaction: use the default key when the lock has no session key, otherwise the session key
        if (TextUtils.isEmpty(sessionKey)) {
            AesUtils.setSeed(AesUtils.defaultKey);
        } else {
            AesUtils.setSeed(ByteUtils.hexToBytes(sessionKey));
        }
    }

    /**
     * Teardown for a failed handshake: stops the timer, replaces the loading UI with a
     * connection-failed toast and disconnects only if the device is still connected.
     */
    public void onConnectFail() {
        cancelTimer();

        if (activity != null) {
            activity.dismissLoadingDialog();
            activity.showToastById(R.string.bluetooth_connect_fail);
        }

        if (view != null) {
            view.dismissProgressDialog();
            view.showToastById(R.string.bluetooth_connect_fail);
        }

        BleDevice device = BaseApplication.getDevice();

        if (device.isConnected())
            device.disconnectByUser();
    }

    /**
     * The checks run in a fixed order (Bluetooth on, location ready, network available) and stop
     * at the first failure with its own message; the loading dialog appears only when all three
     * pass, and nothing is returned to the caller.
     */
    public void checkEnvironment() {
        if (activity != null) {
            if (!BleUtils.isBluetoothEnabled()) {
                activity.showToastById(R.string.bluetooth_disabled);
                return;
            }

            if (!LocationUtil.isLocationReady()) {
                activity.showToastById(R.string.bluetooth_need_location);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable()) {
                activity.showNoNetwork();
                return;
            }

            activity.showLoadingDialog();
        }

        if (view != null) {
            if (!BleUtils.isBluetoothEnabled()) {
                view.showToastById(R.string.bluetooth_disabled);
                return;
            }

            if (!LocationUtil.isLocationReady()) {
                view.showToastById(R.string.bluetooth_need_location);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable()) {
                view.showNoNetwork();
                return;
            }

            view.showLoadingDialog();
        }
    }

    /**
     * Unlike onConnectFail, onVerifyFail and onBusyFail, this also clears the callback key before
     * tearing down.
     */
    public void onDecryptFail() {
        Logger2.error("Decryption failed");
        AesUtils.clearCallbackKey();
        if (activity != null) {
            activity.dismissLoadingDialog();
            activity.showToastById(R.string.bluetooth_sync_error);
        }

        if (view != null) {
            view.dismissProgressDialog();
            view.showToastById(R.string.bluetooth_sync_error);
        }

        cancelTimer();
        BleDevice device = BaseApplication.getDevice();

        if (device.isConnected())
            device.disconnectByUser();

    }

    /**
     * Keeps the callback key, unlike onDecryptFail; otherwise it ends the session the same way.
     */
    public void onVerifyFail() {
        if (activity != null) {
            activity.dismissLoadingDialog();
            activity.showToastById(R.string.bluetooth_verify_error);
        }

        if (view != null) {
            view.dismissProgressDialog();
            view.showToastById(R.string.bluetooth_verify_error);
        }

        cancelTimer();
        BleDevice device = BaseApplication.getDevice();

        if (device.isConnected())
            device.disconnectByUser();
    }

    /**
     * Receives each decrypted, verified command whose opcode is neither 0 nor 1 in this class's
     * path; the subclass owns all timer and UI handling for those.
     */
    public abstract void handleCommand(BaseCommand command);

    /**
     * A silent reset: it clears the callback key, dismisses dialogs and stops the timer, but shows
     * no toast and leaves the device connected.
     */
    public void resetConnection() {
        AesUtils.clearCallbackKey();

        if (activity != null) {
            activity.dismissLoadingDialog();
        }

        if (view != null) {
            view.dismissProgressDialog();
        }

        cancelTimer();
    }

    public void onBusyFail() {
        cancelTimer();
        if (activity != null) {
            activity.dismissLoadingDialog();
            activity.showToastById(R.string.bluetooth_busy_error);
        }

        if (view != null) {
            view.dismissProgressDialog();
            view.showToastById(R.string.bluetooth_busy_error);
        }

        BleDevice device = BaseApplication.getDevice();

        if (device.isConnected())
            device.disconnectByUser();
    }

    /**
     * Reached from the timer through BleTimeoutListener; besides disconnecting, it also stops a
     * scan in progress, which no other failure handler here does.
     */
    public void onTimeout() {
        BleDevice device = BaseApplication.getDevice();
        if (device.isConnected())
            device.disconnectByUser();

        if (device.isScanning()) {
            device.stopScan();
        }

        if (activity != null) {
            activity.dismissLoadingDialog();
            activity.showToastById(R.string.bluetooth_operation_timeout);
        }

        if (view != null) {
            view.dismissProgressDialog();
            view.showToastById(R.string.bluetooth_operation_timeout);
        }

        cancelTimer();
    }

    public void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    public void restartTimer() {
        if (timer != null) {
            timer.restart();
        }
    }

    public void startCountdown() {
        if (timer != null) {
            timer.start();
        }
    }

    // Names the screens use for the members above
    public void reset() { restartTimer(); }
    public void prepareNextCommand() { restartTimer(); }
    public void onSaved() { cancelTimer(); }
    public void onSettingChanged() { cancelTimer(); }
    /**
     * stopScan does more than stop scanning: through onTimeout it also disconnects and shows the
     * timeout toast.
     */
    public void stopScan() { onTimeout(); }

    /**
     * Overridable hook, consulted only before showing the login dialog after a successful key
     * exchange.
     */
    public boolean shouldShowProgress() {
        return true;
    }

    public void release() {
    }
}
