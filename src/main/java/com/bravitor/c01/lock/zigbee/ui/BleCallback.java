/*
 * Handles the lock's BLE notifications while a lock is being bound to a Zigbee gateway. onResponse
 * decodes each packet and gathers multi-packet payloads in DatagramAssembler. It then decrypts the
 * finished payload and either completes the key exchange or passes the decoded command to
 * handleCommand. handleCommand answers a good login by asking the fragment to register the lock
 * with the server, and answers an opcode 9 reply by posting a handler message picked from the
 * fragment's state field. The failure hooks report on the owning ZigbeeBindFragment and delete the
 * server white list entry; some also drop the BLE link.
 */
package com.bravitor.c01.lock.zigbee.ui;

import android.text.TextUtils;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDatagram;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.DatagramAssembler;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

class BleCallback extends AbsBleCallback {
    /**
     * Owning fragment, reached directly for its views, handler, state, lock, gateway and device
     * fields.
     */
    final ZigbeeBindFragment fragment;

    /**
     * ZigbeeBindFragment passes itself for both parameters: the second goes to AbsBleCallback, and
     * the first is kept typed so its package members can be used.
     */
    BleCallback(ZigbeeBindFragment zigbeeBindFragment, BaseFragment fragment) {
        super(fragment);
        this.fragment = zigbeeBindFragment;
    }

    @Override
    public void onResponse(byte[] result, Lock lock) {
        // Anything shorter than 4 bytes is logged and dropped before any decoding is tried.
        if (result.length < 4) {
            Logger2.error("onBusinessResponse value length = " + result.length);
            return;
        }
        // BleDatagram takes an int array, so the bytes are widened first; decode fills the type,
        // index and total fields read below.
        int[] value = ByteUtils.toIntArray(result);
        BleDatagram pkg = new BleDatagram(value);
        boolean success = pkg.decode();
        if (!success) {
            Logger2.error("onBusinessResponse BLEDatagram.decode = " + success);
            return;
        }
        // A type 2 packet is not part of a payload: it posts FifthLockHolder for this lock and
        // ends handling here.
        if (pkg.getType() == 2) {
            EventBus.getDefault().post(new FifthLockHolder(lock));
            return;
        }
        int index = pkg.getIndex();
        int total = pkg.getTotal();
        Logger2.warn("onNotify receives the index of the package:" + index + " Total number of packages:" + total);

        // Index 0 opens a new payload sized total + 1, because indices run from 0 to total
        // inclusive; with total 2, packets 0, 1 and 2 are collected and assembly happens when
        // index 2 arrives.
        if (index == 0) {
            DatagramAssembler.beginPayload(total + 1);
        }
        DatagramAssembler.appendPacket(pkg);
        if (index == total) {
            Logger2.warn("The last package");
            // Assembly may yield null, and then the whole payload is discarded.
            BaseCommand command = DatagramAssembler.assemblePackage(); // 取出组装好的数据
            if (command == null) {
                Logger2.error("OnNotify group package command = null");
                return;
            }
            int[] encryptBytes = command.getSendData();
            Logger2.warn("Complete encrypted data after grouping:" + Arrays.toString(encryptBytes));
            // The assembled send data is still encrypted; it is turned back into bytes for AES
            // decryption.
            byte[] bytes = ByteUtils.toByteArray(encryptBytes);
            // 获取解密的key，进行解密
            byte[] encodeKey = AesUtils.getCallbackKey();
            // With no callback key yet, this payload is the lock's key exchange answer, so it is
            // decrypted with the seed instead of a session key, after checkRootKey has been
            // called.
            if (encodeKey == null) { // 如果为空，则进行密钥交互
                checkRootKey(pkg, lock);
                Logger2.info("Key interaction process");
                byte[] decryptBytes = AesUtils.decrypt(AesUtils.getSeed(), bytes); // 使用种子进行解密
                // A null or empty result from either decryption path goes to onDecryptFail, and
                // nothing is sent.
                if (decryptBytes == null || decryptBytes.length == 0) {
                    onDecryptFail();
                } else {
                    Logger2.warn("After the door lock return key is decrypted, length:" + decryptBytes.length);
                    // The decrypted bytes go to BleCommands.exchangeRandomKeys; nothing else is
                    // taken from this payload.
                    BleCommands.exchangeRandomKeys(decryptBytes);
                }
            } else {
                // 交互过了，将使用已经交换后的key进行解密
                Logger2.info("Take business process");
                byte[] decryptBytes = AesUtils.decrypt(encodeKey, bytes);
                if (decryptBytes == null || decryptBytes.length == 0) {
                    onDecryptFail();
                } else {
                    Logger2.warn("Decrypted data:" + ByteUtils.toHexString(decryptBytes));
                    // 将解密后的字节赋给command

                    command.setData(ByteUtils.toIntArray(decryptBytes));
                    boolean check = command.decode();  //对解密后的包再次解析
                    if (!check) {
                        onVerifyFail();
                    } else {
                        // Opcode 0 is the connection reply. Status 1 starts the countdown and logs
                        // in with the lock owner's uid, or with the session uid when the lock has
                        // no user. Any other status goes to onConnectFail.
                        if (command.getOpCode() == 0) {
                            if (command.getStatus() == 1) {
                                Logger2.info("The key interaction is successful, and the login package is sent");
                                startCountdown();
                                User user = lock.getUser();
                                if (user == null) {
                                    Logger2.error("When logging in, the user of the current door lock is null. By default, the uid of the current login account is used");
                                    BleCommands.login(UserSession.getUid());
                                } else {
                                    BleCommands.login(user.getUid());
                                }
                            } else {
                                Logger2.warn("AbsBLECallback onBusinessResponse CONNECTED fail");
                                onConnectFail();
                            }
                        } else {
                            // Every other opcode is left to handleCommand.
                            handleCommand(command);
                        }
                    }
                }
            }
        } else {
            // Middle packets are only appended; processing waits for the packet whose index equals
            // total.
            Logger2.info("In the package...");
        }
    }

    /**
     * Reports a failed connection and removes the white list entry; unlike onVerifyFail, it
     * neither cancels the timer nor disconnects.
     */
    @Override
    public void onConnectFail() {
        if (fragment.isAdded()) {
            fragment.showResult(false, fragment.getResources().getString(R.string.zb_gateway_open_door_fail));
        }
        fragment.deleteWhiteList();
    }

    /**
     * Used when a decrypted or login payload fails to decode: stops the timer, shows the failure,
     * removes the white list entry and drops the BLE link.
     */
    @Override
    public void onVerifyFail() {
        cancelTimer();
        if (fragment.isAdded()) {
            fragment.showResult(false, fragment.getResources().getString(R.string.zb_gateway_open_door_failed2));
        }
        fragment.deleteWhiteList();
        if (fragment.device != null) {
            fragment.device.disconnectByUser();
        }
    }

    /**
     * Same reporting as onConnectFail, with its own hook.
     */
    @Override
    public void onBusyFail() {
        if (fragment.isAdded()) {
            fragment.showResult(false, fragment.getResources().getString(R.string.zb_gateway_open_door_fail));
        }
        fragment.deleteWhiteList();
    }

    @Override
    public void onTimeout() {
        // The failure screen is shown only while the content panel is hidden, that is while
        // loading is still shown; the white list entry is deleted and the link dropped either way.
        if (fragment.isAdded() && fragment.contentView.getVisibility() != View.VISIBLE) {
            fragment.showResult(false, fragment.getResources().getString(R.string.zb_gateway_failed_ble_receive_timeout));
        }
        fragment.deleteWhiteList();
        if (fragment.device != null) {
            fragment.device.disconnectByUser();
        }
    }

    /**
     * Null commands are ignored; opcodes other than 1 and 9 fall through the switch with no
     * effect.
     */
    @Override
    public void handleCommand(BaseCommand command) {
        if (command != null) {
            int opcode = command.getOpCode();
            int[] data = command.getData();
            switch (opcode) {
                case 1: { //登录
                    // The generic command is decoded again as a LoginCommand so the login fields
                    // can be read.
                    LoginCommand l = new LoginCommand();
                    l.setData(command.getData());
                    boolean success = l.decode();
                    if (!success) {
                        onVerifyFail();
                        return;
                    }
                    if (l.getStatus() == 1) {
                        // A good login restarts the timer to cover the server request that
                        // follows.
                        restartTimer();
                        int status = l.getLoginStatus();
                        String sn = l.getSerialNumber();
                        // An empty serial, or one made of sixteen zeros, stops the timer and shows
                        // the other-device failure message without deleting the white list entry.
                        if (TextUtils.isEmpty(sn) || "0000000000000000".equals(sn)) {
                            cancelTimer();
                            if (fragment.isAdded()) {
                                fragment.showResult(false, fragment.getResources().getString(R.string.zb_gateway_dailed_adddevice_other));
                            }
                            return;
                        }
                        // The login status is stored as the lock's battery text. The serial
                        // becomes its Zigbee MAC, which buildZigbeeBody sends as lock_zb_mac.
                        // LockHolder then publishes the updated lock.
                        fragment.lock.setBattery(status + "");
                        fragment.lock.setZb_mac(sn);
                        EventBus.getDefault().post(new LockHolder(fragment.lock));
                        fragment.sendZigbeeNet(fragment.gateway.getZb_mac(), fragment.gateway.getSn());
                    } else {
                        cancelTimer();
                        // A failed login stops the timer and disconnects the application-wide
                        // device. Results 2 and 3 post FifthLockHolder; any other result shows the
                        // string that LoginCommand.getErrorRes maps it to.
                        BleDevice device = BaseApplication.getDevice();
                        device.disconnectByUser();
                        int result = l.getResult();
                        if (result == 2 || result == 3) {
                            EventBus.getDefault().post(new FifthLockHolder(fragment.lock));
                        } else {
                            fragment.showToastById(LoginCommand.getErrorRes(result));
                        }
                    }
                    break;
                }
                case 9: {
                    if (command.getStatus() == 1) {  //执行成功
                        // The reply is routed by the fragment's state: state 1 posts 93 or 94 and
                        // state 2 posts 102 or 103, while any other state drops the reply.
                        switch (fragment.state) {
                            case 1://执行配网
                                fragment.handler.sendEmptyMessage(93);
                                break;
                            case 2: //发送心跳包
                                fragment.handler.sendEmptyMessage(102);
                                break;
                        }
                    } else {//执行失败
                        switch (fragment.state) {
                            case 1://执行配网
                                fragment.handler.sendEmptyMessage(94);
                                break;
                            case 2: //发送心跳包
                                fragment.handler.sendEmptyMessage(103);
                                break;
                        }
                    }
                    break;
                }
            }
        }
    }
}
