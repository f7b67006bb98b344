/*
 * Receives BLE replies from a lock while it is being added, joins multi-packet datagrams and
 * routes them by datagram type. Type 0x01 goes through AES decryption and then either the
 * random-key exchange or business command handling. Type 0x02 walks the security-chip steps:
 * certificate, signature, key agreement and ciphertext. Each step reports to AddLockActivity,
 * which runs the server round trip and sends the next command, so control moves back and forth
 * between this callback and the activity. Reassembly state lives in the static DatagramAssembler
 * and TwoWayAuthenticationCommand.AssemblyBuilder, so a reply must start at index 0 and ends when
 * the index equals the total.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.text.TextUtils;

import com.bravitor.c01.R;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDatagram;
import com.bravitor.ble.DatagramAssembler;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.DeviceInfoCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.PasswordCommand;
import com.bravitor.c01.c.command.SetLockCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command2.KeyAgreementCommand;
import com.bravitor.c01.c.command2.SignCommand;
import com.bravitor.c01.c.command2.TwoWayAuthenticationCommand;
import com.bravitor.c01.c.command2.ValueCommand;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

/**
 * @description: 添加智能锁监听
 **/
class AddLockBleCallback extends AbsBleCallback {

    /**
     * The owning activity. This callback reads and changes its lock, deviceManager,
     * deviceCallback, handler and deleteOnFail fields directly.
     */
    private AddLockActivity activity;

    /**
     * softActivity goes to AbsBleCallback; activity is kept for the add-lock specific calls and
     * fields.
     */
    AddLockBleCallback(AddLockActivity activity, BaseActivity softActivity) {
        super(softActivity);

        this.activity = activity;
    }

    /**
     * Handles a type 0x02 datagram. An all-zero payload is a start signal, not data: the timer is
     * cancelled and the activity fetches the server certificate. Any other packet is collected,
     * and when the last one arrives the joined command is decoded and dispatched on opcode 16, 18,
     * 19 or 20. Each opcode parses its own command class. On status 1 it hands the result to the
     * activity for the next step; any other status gives a toast and cleanup.
     */
    private void handleEncryptionPacket(BleDatagram bleDatagram, Lock lock) {
        // 负载全为0时进入双向认证流程
        int[] random2 = bleDatagram.getPayload();
        byte[] bytes2 = ByteUtils.intsToBytes(random2);
        String sRandom2 = ByteUtils.bytesToHex(bytes2);
        // The int payload is turned into bytes and then hex so it can be compared as a string.
        // Only exactly 32 zero hex digits match, so a zero payload of any other length takes the
        // data branch.
        if (sRandom2.equals("00000000000000000000000000000000")) {
            Logger2.info("Take the two-way certification process");
            // 取消超时
            cancelTimer();
            activity.getServerCertificate();
        } else {
            // Each data packet pushes the response deadline back, so a long multi-packet reply
            // does not time out partway through.
            restartTimer();

            int currentPackage = bleDatagram.getIndex();
            int totalPackage = bleDatagram.getTotal();
            Logger2.warn("onEncryptionChip receives the index of the package:" + currentPackage
                    + " Total number of packages:" + totalPackage);

            // Index 0 starts a new assembly sized total + 1, because total is the last index: a
            // reply with total 2 has packets 0, 1 and 2.
            if (currentPackage == 0) {
                // 开始分组包
                DatagramAssembler.beginPayload(totalPackage + 1);
            }
            // 将该消息插入到队列
            DatagramAssembler.appendPacket(bleDatagram);

            // Only the packet whose index equals total triggers assembly; a null result from
            // assemblePackage is treated as a decrypt failure.
            if (currentPackage == totalPackage) {
                Logger2.warn("The last package");
                BaseCommand Assembly = DatagramAssembler.assemblePackage();
                if (Assembly == null) {
                    onDecryptFail();
                    Logger2.error("onEncryptionChip group package command = null");
                    return;
                }

                // The joined bytes are taken from getSendData and stored as data, so getData holds
                // the full payload that each per-opcode command below is given.
                int[] des_data = Assembly.getSendData();
                Assembly.setData(des_data);

                Logger2.warn("Complete data after onEncryptionChip group package:" + Arrays.toString(Assembly.getData()));

                // 解析加密指令
                boolean isDecode = Assembly.decode();
                // A joined command that does not decode counts as a verify failure, which tears
                // the link down.
                if (!isDecode) {
                    onVerifyFail();
                    return;
                }
                int cmd = Assembly.getOpCode();
                // Any opcode other than 16, 18, 19 or 20 falls through the switch and nothing
                // further happens.
                switch (cmd) {
                    case 16: // 允许双向认证
                        activity.showLoadingDialogWithText(R.string.progressdialog_get_碼锁参数);
                        // 解析证书
                        TwoWayAuthenticationCommand cer = new TwoWayAuthenticationCommand();
                        cer.setData(Assembly.getData());
                        // 解析指令
                        isDecode = cer.decode();
                        // If the certificate piece does not decode, this path goes to
                        // onDecryptFail, while the other opcodes use onVerifyFail on a decode
                        // failure.
                        if (!isDecode) {
                            onDecryptFail();
                            Logger2.error("onEncryptionChip Assembly.decode = " + isDecode);
                            return;
                        }
                        // The certificate itself comes split over several commands. version
                        // carries this piece's index and flags carries the last index, the same
                        // index/total scheme the datagrams use.
                        int index = cer.getVersion();
                        int total = cer.getFlags();
                        // Index 0 clears the static builder so pieces from an earlier attempt are
                        // not mixed into this certificate.
                        if (index == 0) {
                            // 开始分组包
                            TwoWayAuthenticationCommand.AssemblyBuilder.reset();
                        }
                        TwoWayAuthenticationCommand.AssemblyBuilder.append(index, cer.getPayload());
                        // Until the last piece arrives nothing is reported; the break below just
                        // waits for the next datagram.
                        if (index == total) {
                            // 证书分包接收完整
                            TwoWayAuthenticationCommand.AssemblyResult assemblyResult = TwoWayAuthenticationCommand.AssemblyBuilder.build();
                            if (!assemblyResult.isValid()) {
                                onDecryptFail();
                                Logger2.error("Error parsing the certificate");
                                return;
                            }
                            // Status is read from the last piece only.
                            int status = cer.getStatus();
                            // On status 1 the four certificate parts go to the activity, and this
                            // break skips the failure toast below.
                            if (status == 1) {
                                String certificate = assemblyResult.getCertificate();
                                String signature = assemblyResult.getSignature();
                                String nonce = assemblyResult.getNonce();
                                String tbsCertificate = assemblyResult.getPublicKey();
                                // 证书上传给服务器
                                activity.reportSecondCertificate(certificate, signature, nonce, tbsCertificate);
                                break;
                            }
                            // A complete, valid certificate with a status other than 1 ends the
                            // flow through cleanup, not through the failure overrides.
                            activity.showToastById(R.string.toast_send_安全码锁_certificates_fail);
                            activity.cleanup();
                        }
                        break;

                    case 18: // 允许签名
                        // 解析签名
                        SignCommand sign = new SignCommand();
                        sign.setData(Assembly.getData());
                        if (!sign.decode()) {
                            onVerifyFail();
                            return;
                        }
                        int status3 = sign.getStatus(); // 签名结果状态
                        // Status 1 hands over to postServiceSign. Any other status shows the
                        // signature toast and calls cleanup, without disconnecting here.
                        if (1 == status3) {
                            // 签名成功,上传给服务器
                            activity.postServiceSign();
                        } else {
                            activity.showToastById(R.string.toast_send_安全码锁_check_signature_instruction);
                            activity.cleanup();
                        }
                        break;

                    case 19: // 允许密钥协商
                        // 密钥协商
                        KeyAgreementCommand key = new KeyAgreementCommand();
                        key.setData(Assembly.getData());
                        if (!key.decode()) {
                            onVerifyFail();
                            return;
                        }
                        int status4 = key.getStatus(); // 校验结果状态
                        // On status 1 the lock's public key and signature are passed on together;
                        // any other status ends the flow through cleanup.
                        if (1 == status4) {
                            String publicKey = key.getPublicKey();
                            String signature = key.getSignature();
                            // 密钥协商上传给服务器
                            activity.reportServerSignature(publicKey, signature);
                        } else {
                            activity.showToastById(R.string.toast_send_安全码锁_check_signature_instruction_fail);
                            activity.cleanup();
                        }
                        break;

                    case 20: // 允许发送密文
                        ValueCommand value = new ValueCommand();
                        value.setData(Assembly.getData());
                        if (!value.decode()) {
                            onVerifyFail();
                            return;
                        }
                        int status5 = value.getStatus(); // 校验结果状态
                        // Status 1 lets the activity call getSessionKey. onDefaultVersion later
                        // uses a non-empty lock session key as its AES seed.
                        if (1 == status5) {
                            activity.getSessionKey();
                        } else {
                            activity.showToastById(R.string.toast_get_安全码锁_gateway_session_key_fail);
                            activity.cleanup();
                        }
                        break;
                }
            } else {
                Logger2.info("In the package...");
            }
        }
    }

    @Override
    public void onResponse(byte[] data, Lock lock) {
        // Entry point for every notification. Data shorter than 4 bytes is dropped before parsing,
        // with no failure callback and no timer change.
        if (data.length < 4) {
            Logger2.error("onBusinessResponse value length = " + data.length);
            return;
        }

        // The raw bytes are converted to the int[] form that BleDatagram and the command classes
        // take.
        int[] value = ByteUtils.intsToBytes2(data);
        // 解析包头
        BleDatagram bleDatagram = new BleDatagram(value);
        boolean isDecode = bleDatagram.decode();
        // A header that fails to decode is only logged; the link stays up and the timer keeps
        // running.
        if (!isDecode) {
            Logger2.error("onBusinessResponse BLEDatagram.decode = " + isDecode);
            return;
        }

        int version = bleDatagram.getType();
        Logger2.warn("version:" + version);


        // A type value other than 0x01 or 0x02 is dropped with no callback.
        switch (version) {
            case 0x01: // 默认版本
                onDefaultVersion(bleDatagram);
                break;

            case 0x02: // 安全加密芯片
                handleEncryptionPacket(bleDatagram, lock);
                break;
        }
    }

    /**
     * Tears the link down in a fixed order: disconnect if connected, stop any scan, cancel
     * deviceCallback's timer, run the base handling, then delete user info when deleteOnFail is
     * set. onDecryptFail, onVerifyFail, onBusyFail and onTimeout repeat this sequence and differ
     * only in the base method called and the log tag.
     */
    @Override
    public void onConnectFail() {
        // Both deviceManager and deviceCallback are null-checked, so a failure with neither of
        // them set still reaches the base handler.
        if (activity.deviceManager != null) {
            if (activity.deviceManager.isConnected())
                activity.deviceManager.disconnect();
            if (activity.deviceManager.isScanning()) {
                activity.deviceManager.stopScan();
            }
        }
        if (activity.deviceCallback != null)
            activity.deviceCallback.cancelTimer();
        super.onConnectFail();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkonConnectFail");
        }
    }

    @Override
    public void onDecryptFail() {
        if (activity.deviceManager != null) {
            if (activity.deviceManager.isConnected())
                activity.deviceManager.disconnect();
            if (activity.deviceManager.isScanning()) {
                activity.deviceManager.stopScan();
            }
        }
        if (activity.deviceCallback != null)
            activity.deviceCallback.cancelTimer();
        super.onDecryptFail();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkonDataAesDecryptFail");
        }
    }

    @Override
    public void onVerifyFail() {
        if (activity.deviceManager != null) {
            if (activity.deviceManager.isConnected())
                activity.deviceManager.disconnect();
            if (activity.deviceManager.isScanning()) {
                activity.deviceManager.stopScan();
            }
        }
        if (activity.deviceCallback != null)
            activity.deviceCallback.cancelTimer();
        super.onVerifyFail();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkonDataError");
        }
    }

    /**
     * Same teardown as the failure handlers, but with no base-class call. deleteUserInfo still
     * runs when deleteOnFail is set.
     */
    @Override
    public void release() {
        if (activity.deviceManager != null) {
            if (activity.deviceManager.isConnected())
                activity.deviceManager.disconnect();
            if (activity.deviceManager.isScanning()) {
                activity.deviceManager.stopScan();
            }
        }
        if (activity.deviceCallback != null)
            activity.deviceCallback.cancelTimer();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkonErrorDisconnected");
        }
    }

    @Override
    public void onBusyFail() {
        if (activity.deviceManager != null) {
            if (activity.deviceManager.isConnected())
                activity.deviceManager.disconnect();
            if (activity.deviceManager.isScanning()) {
                activity.deviceManager.stopScan();
            }
        }
        if (activity.deviceCallback != null)
            activity.deviceCallback.cancelTimer();
        super.onBusyFail();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkonFail");
        }
    }

    @Override
    public void onTimeout() {
        if (activity.deviceManager != null) {
            if (activity.deviceManager.isConnected())
                activity.deviceManager.disconnect();
            if (activity.deviceManager.isScanning()) {
                activity.deviceManager.stopScan();
            }
        }
        if (activity.deviceCallback != null)
            activity.deviceCallback.cancelTimer();
        super.onTimeout();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkonTimeOut");
        }
    }

    /**
     * Handles type 0x01 datagrams. The joined payload is AES ciphertext. Until a callback key
     * exists, the payload is random number A: it is decrypted with the lock's stored session key,
     * or with the default key when none is stored, and passed to BleCommands.exchangeRandomKeys.
     * Once a callback key exists, the payload is decrypted with that key and decoded as a command.
     * Opcode 0 closes the key exchange, and every other opcode goes to handleCommand.
     */
    private void onDefaultVersion(BleDatagram bleDatagram) {
        int currentPackage = bleDatagram.getIndex();
        int totalPackage = bleDatagram.getTotal();
        Logger2.warn("onDefaultVersion receives the index of the package:" + currentPackage + " Total number of packages:"
                + totalPackage);

        if (currentPackage == 0) {
            // 开始分组包
            DatagramAssembler.beginPayload(totalPackage + 1);
        }
        // 将该消息插入到队列
        DatagramAssembler.appendPacket(bleDatagram);

        if (currentPackage == totalPackage) {
            Logger2.warn("The last package");
            BaseCommand command = DatagramAssembler.assemblePackage();
            // Unlike the chip path, a null assembly here is only logged, with no failure callback.
            if (command == null) {
                Logger2.error("onDefaultVersion group package command = null");
                return;
            }

            int[] des_data = command.getSendData(); // 组包后完整的加密数据
            Logger2.warn("Complete encrypted data after grouping:" + Arrays.toString(des_data));

            byte[] aesData = ByteUtils.intsToBytes(des_data);
            byte[] callbackKey = AesUtils.getCallbackKey();
            // Whether getCallbackKey is null, not the opcode, decides if the payload is read as a
            // key or as a command.
            if (callbackKey == null) {
                // 交互动态密钥处理，使用默认密钥或锁保存的密钥进行解密
                String session_key = activity.lock.getSession_key();
                if (TextUtils.isEmpty(session_key)) {
                    // 未加密芯片,使用默认密钥
                    AesUtils.setSeed(AesUtils.defaultKey);
                    Logger2.info("Root key of non-encrypted chip");
                } else {
                    // 加密芯片
                    AesUtils.setSeed(ByteUtils.hexToBytes(session_key));
                    Logger2.info("Security chip root key");
                }
                Logger2.info("Dynamic key interaction process");

                Logger2.info("Random number A ciphertext\uff1a" + ByteUtils.bytesToHex(aesData));
                // session_key || aesKey加密数据，需要解密
                byte[] bytes = AesUtils.decrypt(AesUtils.getSeed(), aesData);
                // A null or empty decrypt result is a decrypt failure and stops the exchange.
                if (bytes == null || bytes.length == 0) {
                    onDecryptFail();
                    return;
                }
                // 解密后的密钥不写入日志
                Logger2.info("Random number A decrypted");

                Logger2.warn("After the door lock return key is decrypted");

                // The decrypted random number goes straight to exchangeRandomKeys; this path does
                // not restart the timer.
                BleCommands.exchangeRandomKeys(bytes);
            } else {
                // 业务交互
                Logger2.info("Take business process");
                byte[] bytes = AesUtils.decrypt(callbackKey, aesData);
                if (bytes == null || bytes.length == 0) {
                    onDecryptFail();
                    return;
                }
                Logger2.warn("Decrypted data:" + ByteUtils.bytesToHex(bytes));

                // The plaintext replaces the command's data, so decode and getOpCode read
                // decrypted bytes, not the ciphertext still returned by getSendData.
                des_data = ByteUtils.intsToBytes2(bytes);
                command.setData(des_data);
                // 解析分组包业务指令
                boolean isDecode = command.decode();
                if (!isDecode) {
                    onVerifyFail();
                    return;
                }

                int cmd = command.getOpCode();
                // Opcode 0 carries the key-exchange result. Status 1 restarts the timer and asks
                // the activity for server time; any other status goes to onConnectFail with full
                // teardown.
                if (cmd == 0) {
                    // 密钥协商结束
                    int loginState = command.getStatus();
                    if (loginState == 1) { // 密钥交互成功，发送登录包
                        Logger2.info("The key interaction is successful, and the login package is sent");
                        restartTimer();
                        activity.getServerTime();
                    } else { // 密钥交互失败
                        Logger2.warn("AbsBLECallback onDefaultVersion CONNECTED fail");
                        onConnectFail();
                    }
                } else {
                    // 业务流程
                    handleCommand(command);
                }
            }
        } else {
            Logger2.info("In the package...");
        }
    }

    /**
     * Dispatches decrypted business commands on opcode 1, 2, 3, 4 or 10 and ignores other opcodes.
     * Each case decodes its own command class from the shared data, treats a decode failure as
     * onVerifyFail, and reports to the activity's handler by message number, attaching the command
     * object where one is passed.
     */
    @Override
    public void handleCommand(BaseCommand command) {
        if (command == null)
            return;

        int cmd = command.getOpCode();
        int[] data = command.getData();
        // This is the status from the generic decode. Cases 2 and 3 branch on it, while cases 1, 4
        // and 10 use the status of their own command class.
        int status = command.getStatus();
        switch (cmd) {
            case 1:
                // Cases 1, 3 and 4 restart the timer before decoding; cases 2 and 10 restart it
                // only after a successful decode.
                restartTimer();
                // 登录命令
                LoginCommand loginCmd = new LoginCommand();
                loginCmd.setData(data);
                if (!loginCmd.decode()) {
                    onVerifyFail();
                    return;
                }
                int loginState = loginCmd.getStatus();
                if (loginState == 1) {
                    // On success the in-memory lock is filled from the login reply: the login
                    // status as text into battery, the device name into imei and the serial number
                    // into zb_mac. Nothing is persisted here.
                    int loginStatus = loginCmd.getLoginStatus();
                    String IMEI = loginCmd.getDeviceName();
                    String sn = loginCmd.getSerialNumber();
                    if (activity.lock != null) {
                        activity.lock.setBattery(loginStatus+"");
                        activity.lock.setImei(IMEI);
                        activity.lock.setZb_mac(sn);
                    }
                    activity.handler.sendEmptyMessage(31);
                } else {
                    activity.handler.obtainMessage(2, loginCmd).sendToTarget();
                }
                break;

            case 3:
                restartTimer();

                // 设置蓝牙锁
                if (status == 1) {
                    // Status 1 skips SetLockCommand parsing and goes straight on to log in with
                    // the current uid. Only a status other than 1 decodes the details and sends
                    // message 8.
                    activity.showLoadingDialogWithText(R.string.progressdialog_set_碼锁设置);
                    BleCommands.login(UserSession.getUid());
                } else {
                    SetLockCommand setLockCommand = new SetLockCommand();
                    setLockCommand.setData(data);
                    if (!setLockCommand.decode()) {
                        onVerifyFail();
                        return;
                    }
                    activity.handler.obtainMessage(8, setLockCommand).sendToTarget();
                }
                break;

            case 2: {
                // 设置网关时间指令
                SetNetworkTimeCommand timeCmd = new SetNetworkTimeCommand();
                timeCmd.setData(data);
                if (!timeCmd.decode()) {
                    onVerifyFail();
                    return;
                }
                restartTimer();
                // The time command is decoded only to validate it. The generic status alone
                // chooses message 4 or message 5.
                if (status == 1) {
                    activity.handler.sendEmptyMessage(4);
                } else {
                    activity.handler.sendEmptyMessage(5);
                }
            }
            break;

            case 4: {
                restartTimer();
                // 创建密码指令
                PasswordCommand passwordCommand = new PasswordCommand();
                passwordCommand.setData(data);
                if (!passwordCommand.decode()) {
                    onVerifyFail();
                    return;
                }
                // Message 32 for status 1 and message 33 otherwise, both carrying the command;
                // case 10 does the same with messages 41 and 42.
                if (passwordCommand.getStatus() == 1) {
                    activity.handler.obtainMessage(32, passwordCommand).sendToTarget();
                } else {
                    activity.handler.obtainMessage(33, passwordCommand).sendToTarget();
                }
            }
            break;

            case 10:
                // 获取设备信息
                DeviceInfoCommand deviceInfoCommand = new DeviceInfoCommand();
                deviceInfoCommand.setData(data);
                if (!deviceInfoCommand.decode()) {
                    onVerifyFail();
                    return;
                }
                restartTimer();
                if (deviceInfoCommand.getStatus() == 1) {
                    activity.handler.obtainMessage(41, deviceInfoCommand).sendToTarget();
                } else {
                    activity.handler.obtainMessage(42, deviceInfoCommand).sendToTarget();
                }
                break;
        }
    }
}
