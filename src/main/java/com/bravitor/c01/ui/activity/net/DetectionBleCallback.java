/*
 * Handles Bluetooth notifications while the gateway module check runs. It reassembles and decrypts
 * messages from the lock, completes the key exchange and login, and on a successful login hands
 * the LoginCommand to DetectionNetModuleActivity, which picks the next screen from the module
 * type. Failures and timeouts stop the status animation on that activity, and the timeout path
 * also disconnects and closes the screen. Business commands other than the handshake are only
 * logged.
 */
package com.bravitor.c01.ui.activity.net;

import com.bravitor.c01.R;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDatagram;
import com.bravitor.ble.DatagramAssembler;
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
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * 检测网关模块的ble回调类
 */

class DetectionBleCallback extends AbsBleCallback {
    /**
     * Screen that owns the status image, the device and the navigation this callback drives.
     */
    final DetectionNetModuleActivity detectionActivity;
     DetectionBleCallback(DetectionNetModuleActivity detectionActivity,  BaseActivity baseActivity, TimeoutTimer timer) {
        super(baseActivity, timer);
        this.detectionActivity = detectionActivity;
    }

    @Override
    public void onResponse(byte[] value, Lock lock) {
        // Follows the same assembly and decryption steps as LogBleCallback.handleResponse, but
        // without any mode routing, so every notification comes through here.
        if (value.length < 4) {
            Logger2.warn("onBusinessResponse value length = " + value.length);
            return;
        }

        int[] datagram = ByteUtils.bytesToInts(value);
        BleDatagram BLEDatagram = new BleDatagram(datagram);
        boolean decode = BLEDatagram.decode();

        if (!decode) {
            Logger2.error("onBusinessResponse BLEDatagram.decode = " + decode);
            return;
        }

        //类型为2时直接跳转到首页
        if(BLEDatagram.getType() == 2){
            // Stops the countdown before leaving for MainActivity; each of the activity and view
            // hosts is updated only when set.
            this.cancelTimer();
            //关闭进度框
            if(activity!=null){
                activity.dismissLoadingDialog();
                activity.openActivity(MainActivity.class);
            }
            if(view!=null){
                view.dismissProgressDialog();
                view.openActivity(MainActivity.class);
            }

            EventBus.getDefault().post(new FifthLockHolder(lock));
            return;
        }

        int index = BLEDatagram.getIndex();
        int total = BLEDatagram.getTotal();
        Logger2.warn("onNotify receives the index of the package:" + index + " Total number of packages:" + total);
        // Indices start at 0 and index == total is the last packet, so total 1 means packets 0 and
        // 1 and beginPayload(2).
        if (index == 0) {
            DatagramAssembler.beginPayload(total + 1);
        }
        DatagramAssembler.appendPacket(BLEDatagram);
        // 数据包已接收完成 进行数据校验与解密
        if (index == total) {
            Logger2.warn("The last package");
            BaseCommand command = DatagramAssembler.assemblePackage();
            if (command == null) {
                Logger2.error("OnNotify group package command = null");
                return;
            }
            int[] lastData  = command.getSendData();
            Logger2.warn("Complete encrypted data after grouping:" + Arrays.toString(lastData));
            //拿到最终整包的数据
            byte[] data = ByteUtils.intsToBytes(lastData);
            byte[] key = AesUtils.getCallbackKey();
            //第一次连接时key == null,返回一个密钥,秘钥交互过程秘钥解密用种子
            if (key == null) {
                // checkRootKey receives the last packet and the lock before the seed decrypts the
                // key sent by the lock.
                this.checkRootKey(BLEDatagram, lock);
                Logger2.info("Key interaction process");
                key = AesUtils.decrypt(AesUtils.getSeed(), data);
                if (key == null || key.length == 0) {
                    this.onDecryptFail();
                    return;
                }
                Logger2.warn("After the door lock return key is decrypted, length:" + key.length);
                BleCommands.exchangeRandomKeys(key);
            } else {
                Logger2.warn("Take business process");
                // After the exchange, the decrypted message replaces the command's data and must
                // pass decode before dispatch.
                key = AesUtils.decrypt(key, data);
                if (key == null || key.length == 0) {
                    this.onDecryptFail();
                    return;
                }
                Logger2.warn("Decrypted data:" + ByteUtils.bytesToHex(key));

                //校验命令,然后做下一步操作处理
                command.setData(ByteUtils.bytesToInts(key));
                if (!command.decode()) {
                    this.onVerifyFail();
                    return;
                }
                switch (command.getOpCode()) {
                    case 0://RandomKeyCommand
                        if (command.getStatus() == 1) {
                            Logger2.info("The key interaction is successful, and the login package is sent.");
                            //计时交互
                            this.restartTimer();
                            User user = lock.getUser();
                            if(user == null){
                                Logger2.error("When logging in, the user of the current door lock is null. By default, the uid of the current login account is used");
                                BleCommands.login(UserSession.getUid());
                            } else{
                                BleCommands.login(user.getUid());
                            }

                        } else {
                            Logger2.warn("AbsBLECallback onBusinessResponse CONNECTED fail");
                            this.onConnectFail();
                        }
                        break;
                    case 1://LoginCommand
                        LoginCommand loginCommand = new LoginCommand();
                        loginCommand.setData(command.getData());
                        if (!loginCommand.decode()) {
                            this.onVerifyFail();
                            return;
                        }
                        // Once the login reply decodes, the timer is cancelled whatever the
                        // status, so neither outcome later reaches onTimeout.
                        this.cancelTimer();
                        if (loginCommand.getStatus() == 1) {
                            // The serial number is stored as the lock's Zb_mac before
                            // navigateByNetModule reads it for the MAC check.
                            lock.setBattery("" + loginCommand.getLoginStatus());
                            lock.setZb_mac(loginCommand.getSerialNumber());
                            EventBus.getDefault().post(new LockHolder(lock));
                            detectionActivity.navigateByNetModule(loginCommand);
                        } else {
                            //断开设备
                            detectionActivity.device.disconnectByUser();

                            // Codes 2 and 3 go to MainActivity with a FifthLockHolder event; any
                            // other code shows its message from LoginCommand.getErrorRes. Only the
                            // activity host is updated on this path.
                            int errorCode = loginCommand.getResult();
                            if(errorCode == 2 || errorCode == 3)
                            {
                                if(activity!=null){
                                    activity.dismissLoadingDialog();
                                    activity.openActivity(MainActivity.class);
                                }
                                EventBus.getDefault().post(new FifthLockHolder(lock));
                            }else{
                                if(activity!=null){
                                    activity.dismissLoadingDialog();
                                    activity.showToastById(LoginCommand.getErrorRes(errorCode));
                                }
                            }
                        }
                        break;
                    default:
                        this.handleCommand(command);
                        break;
                }
            }
        } else {
            Logger2.warn("In the package...");
        }
    }

    @Override
    public void onConnectFail() {
        // Keeps the base failure handling and also stops the rotating status image; onDecryptFail
        // and onBusyFail below do the same.
        super.onConnectFail();
        //停止动画
        detectionActivity.statusImage.clearAnimation();
    }

    @Override
    public void checkEnvironment() {
            // Only starts the countdown; this screen makes no network check.
            startCountdown();
    }
    @Override
    public void onDecryptFail() {
        super.onDecryptFail();
        //停止动画
        detectionActivity.statusImage.clearAnimation();
    }

    @Override
    public void onBusyFail() {
        super.onBusyFail();
        //停止动画
        detectionActivity.statusImage.clearAnimation();
    }
    @Override
    public void onTimeout() {
        // Stops the animation, disconnects when a device is set, then shows the timeout toast and
        // finishes the screen, which ends the check when the 15 s timer of
        // DetectionNetModuleActivity runs out.
        Logger2.warn("onTimeOut...");

        //停止动画
        detectionActivity.statusImage.clearAnimation();
        if(detectionActivity.device!=null){
            detectionActivity.device.disconnectByUser();
        }

        detectionActivity.showToastById(R.string.timeOut);
        detectionActivity.finish();
    }

    @Override
    public void handleCommand(BaseCommand command) {
        // Op codes other than 0 and 1 are only logged here.
        Logger2.warn("bleCommand...");
    }

}
