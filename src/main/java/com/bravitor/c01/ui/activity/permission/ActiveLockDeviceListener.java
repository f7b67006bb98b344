/*
 * Handles the lock's BLE notifications while a lock is being activated. onResponse checks each
 * frame and sends type 1 frames to onNotify and type 2 frames to onEncryptionChip. Both paths
 * collect multi-frame payloads in the shared static DatagramAssembler: index 0 opens a new buffer
 * and assembly runs when the index reaches the total. onNotify decrypts the assembled reply, using
 * the seed while no business key exists and the business key afterwards, and passes decoded
 * business replies to handleCommand, which turns them into messages for the owner's handler.
 * onEncryptionChip drives the certificate, signature and key-negotiation steps by calling back
 * into the owner activity, and starts, restarts or cancels the inherited timer at each step.
 */
package com.bravitor.c01.ui.activity.permission;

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
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * BLE callback bound to one ActiveLockActivity; the timer and failure methods called without a
 * qualifier (startCountdown, restartTimer, cancelTimer, onVerifyFail, onDecryptFail,
 * onConnectFail) are inherited from AbsBleCallback.
 */
class ActiveLockDeviceListener extends AbsBleCallback {
    /**
     * Activity that receives the results: its handler gets the numbered messages, and its dialog,
     * toast, release and server-request methods are called directly.
     */
    final ActiveLockActivity owner;

    ActiveLockDeviceListener(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    /**
     * Handles type 1 frames. Index and total are zero-based and total is the last index, so a
     * reply in three frames arrives as indexes 0, 1 and 2 with total 2, and beginPayload reserves
     * 2 + 1 = 3 slots. Every frame before the last one is only appended and logged.
     */
    private void onNotify(BleDatagram datagram, Lock lock) {
        int packIndex = datagram.getIndex();
        int packTotal = datagram.getTotal();
        Logger2.warn("onNotify receives the index of the package:" + packIndex + " Total number of packages:" + packTotal);
        // Only index 0 opens a new buffer; each later frame is appended to the buffer that the
        // most recent index 0 opened.
        if (packIndex == 0) {
            DatagramAssembler.beginPayload(packTotal + 1);
        }
        DatagramAssembler.appendPacket(datagram);

        // Assembly and decryption run only on the frame whose index equals the total.
        if (packIndex == packTotal) {
            Logger2.warn("The last package");
            BaseCommand command = DatagramAssembler.assemblePackage();
            if (command != null) {
                int[] sendData = command.getSendData();
                Logger2.warn("Complete encrypted data after grouping:" + Arrays.toString(sendData));
                byte[] assembledBytes = ByteUtils.intsToBytes(sendData);
                byte[] encryptedBusinessKey = AesUtils.getCallbackKey();

                // If the business key does not exist, start to exchange random keys, otherwise decrypt the data
                if (null == encryptedBusinessKey) {
                    checkRootKey(datagram, lock);
                    Logger2.info("Key interaction process");
                    byte[] encryptedRootKey = AesUtils.getSeed();
                    // While no business key exists, the assembled reply is decrypted with the
                    // seed, and the plaintext is used as the root key for exchangeRandomKeys.
                    byte[] rootKey = AesUtils.decrypt(encryptedRootKey, assembledBytes);
                    // A null or empty result ends the reply through onDecryptFail, so
                    // exchangeRandomKeys is never called with an unusable key.
                    if (null == rootKey || rootKey.length == 0) {
                        onDecryptFail();
                        return;
                    }
                    Logger2.warn("After the door lock return key is decrypted, length:" + rootKey.length);
                    BleCommands.exchangeRandomKeys(rootKey);
                } else {
                    Logger2.info("Take business process");
                    byte[] decryptedData = AesUtils.decrypt(encryptedBusinessKey, assembledBytes);
                    if (null == decryptedData || decryptedData.length == 0) {
                        onDecryptFail();
                        return;
                    }
                    Logger2.warn("Decrypted data:" + ByteUtils.bytesToHex(decryptedData));
                    // The decrypted bytes replace the command's data, so decode and all later
                    // reads work on plaintext rather than on the received bytes.
                    command.setData(ByteUtils.bytesToInts(decryptedData));

                    // Command binary data verification
                    boolean verifyCommand = command.decode();
                    if (verifyCommand) {
                        int opcode = command.getOpCode();

                        // Opcode 0 with status 1 starts the countdown and posts message 3 to the
                        // owner's handler. Any other status ends through onConnectFail, and
                        // handleCommand is not reached.
                        if (opcode == 0) {
                            int status = command.getStatus();
                            if (status == 1) {
                                Logger2.info("The key interaction is successful, and the login package is sent.");
                                startCountdown();
                                owner.handler.obtainMessage(3).sendToTarget();
                            } else {
                                Logger2.warn("AbsBLECallback onBusinessResponse CONNECTED fail");
                                onConnectFail();
                                return;
                            }
                        } else {
                            // On login, update the lock's battery and Zigbee MAC address
                            if (opcode == 1) {
                                // The same plaintext is decoded a second time as a LoginCommand to
                                // read the login-specific fields.
                                LoginCommand loginCommand = new LoginCommand();
                                loginCommand.setData(command.getData());
                                boolean verifyLogin = loginCommand.decode();
                                if (verifyLogin) {
                                    int status = loginCommand.getStatus();
                                    if (status == 1) {
                                        // The battery is stored as the string form of
                                        // getLoginStatus, and the lock is updated only when the
                                        // login status is 1.
                                        lock.setBattery("" + loginCommand.getLoginStatus());
                                        lock.setZb_mac(loginCommand.getSerialNumber());
                                        EventBus.getDefault().post(new LockHolder(lock));
                                    }
                                } else {
                                    // If the login decode fails, processing stops here and
                                    // handleCommand is not called.
                                    onVerifyFail();
                                    return;
                                }
                            }
                            // Opcode 1 also reaches handleCommand after the login update, but
                            // handleCommand's switch has no case for 1. Only opcodes 2, 3, 4 and
                            // 10 cause further action there.
                            handleCommand(command);
                        }
                    } else {
                        onVerifyFail();
                        return;
                    }
                }
            } else {
                // On this path a failed assembly is only logged. The timer is left running and no
                // failure callback is called.
                Logger2.error("OnNotify group package command = null");
            }

        } else {
            Logger2.info("In the package...");
        }
    }

    /**
     * Handles type 2 frames, which pass through no decryption step. The payload is either the
     * all-zero trigger or a frame of a multi-frame command, assembled in the same zero-based way
     * as in onNotify.
     */
    private void onEncryptionChip(BleDatagram datagram, Lock lock){
        // An all-zero payload starts the two-way certification process
        byte[] datagramBytes = ByteUtils.intsToBytes(datagram.getPayload());
        String hex = ByteUtils.bytesToHex(datagramBytes);
        if (hex.equals("00000000000000000000000000000000")) {
            Logger2.info("Take the two-way certification process");
            startCountdown();
            // The countdown is started before the owner is asked to request the certificate.
            owner.requestCertificate();
        } else {
            // Determine if the command is the last packet of the concatenated package
            int packIndex = datagram.getIndex();
            int packTotal = datagram.getTotal();
            Logger2.warn("onEncryptionChip receives the index of the package:" + packIndex + " Total number of packages:" + packTotal);
            if (packIndex == 0) {
                DatagramAssembler.beginPayload(packTotal + 1);
            }
            DatagramAssembler.appendPacket(datagram);
            if (packIndex == packTotal) {
                Logger2.warn("The last package");
                BaseCommand command = DatagramAssembler.assemblePackage();
                if (null == command) {
                    // Unlike onNotify, a failed assembly here also cancels the timer.
                    cancelTimer();
                    Logger2.error("onEncryptionChip group package command = null");
                    return;
                } else {
                    // Because nothing is decrypted, the assembled send data is copied straight
                    // into the command's data so that decode can read it.
                    command.setData(command.getSendData());
                    Logger2.warn("Complete data after onEncryptionChip group package:" + Arrays.toString(command.getData()));
                }

                // Command binary data verification
                boolean verifyCommand = command.decode();
                if (verifyCommand) {
                    int opcode = command.getOpCode();
                    // Only opcodes 16, 18, 19 and 20 are handled. Any other decoded opcode does
                    // nothing and leaves the timer as it was.
                    switch (opcode){
                        case 16:
                            // Collect all downlink packets of the certificate and assemble them
                            // After the last packet is assembled, the certificate is parsed
                            owner.showLoadingDialogWithText(R.string.active_lock_04);

                            // A certificate can arrive spread over several opcode-16 commands.
                            // getVersion gives the part index, getFlags gives the last index, and
                            // part 0 resets the builder. For example, three parts arrive as
                            // versions 0, 1 and 2 with flags 2, and the certificate is built when
                            // version 2 arrives.
                            TwoWayAuthenticationCommand authCommand = new TwoWayAuthenticationCommand();
                            authCommand.setData(command.getData());
                            boolean decode = authCommand.decode();
                            if (!decode) {
                                Logger2.error("onEncryptionChip Assembly.decode = " + decode);
                                // A failed part decode is only logged. It does not call
                                // onVerifyFail and leaves the loading dialog showing.
                                return;
                            }
                            int statusVersion = authCommand.getVersion();
                            int totalVersion = authCommand.getFlags();

                            if (statusVersion == 0) {
                                TwoWayAuthenticationCommand.AssemblyBuilder.reset();
                            }

                            TwoWayAuthenticationCommand.AssemblyBuilder.append(statusVersion, authCommand.getPayload());

                            if (statusVersion == totalVersion) {
                                TwoWayAuthenticationCommand.AssemblyResult result = TwoWayAuthenticationCommand.AssemblyBuilder.build();
                                if (!result.isValid()) {
                                    Logger2.error("Error parsing the certificate");
                                    return;
                                }

                                // The status is read from the command that carried the last part.
                                int status = authCommand.getStatus();
                                if (status == 1) {
                                    restartTimer();
                                    String signB = result.getCertificate();
                                    String publicKeyB = result.getSignature();
                                    // The parts go in the same order as when a lock is added
                                    // (AddLockBleCallback); keep it in line with
                                    // reportSecondaryCertificate.
                                    String encryptPublicKeyB = result.getNonce();
                                    String signTextA = result.getPublicKey();
                                    owner.reportSecondaryCertificate(signB, publicKeyB, encryptPublicKeyB, signTextA);

                                } else {
                                    // A status other than 1 shows a toast, releases the device and
                                    // keeps the timer unchanged.
                                    owner.showToastById(R.string.active_lock_06);
                                    owner.releaseDevice();
                                    return;
                                }
                            }
                            break;

                        case 18:
                            // Request signature agreement
                            SignCommand signCommand = new SignCommand();
                            signCommand.setData(command.getData());
                            boolean decodeSign = signCommand.decode();
                            if (!decodeSign) {
                                onVerifyFail();
                                return;
                            }
                            // Status 1 restarts the timer and asks the owner to request the sign
                            // consultation from the server.
                            int status = signCommand.getStatus();
                            if (1 == status) {
                                restartTimer();
                                owner.requestSignConsultation();
                            }else{
                                owner.showToastById(R.string.upgrade3);
                                owner.releaseDevice();
                                return;
                            }
                            break;

                        case 19:
                            // Report signing agreement
                            KeyAgreementCommand keyAgreementCommand = new KeyAgreementCommand();
                            keyAgreementCommand.setData(command.getData());
                            boolean decodeKeyAgreement = keyAgreementCommand.decode();
                            if (!decodeKeyAgreement) {
                                onVerifyFail();
                                return;
                            }
                            int keyStatus = keyAgreementCommand.getStatus();
                            if (1 == keyStatus) {
                                restartTimer();
                                // The lock's public key and signature are passed unchanged to the
                                // owner's server-signature report.
                                String publicKey = keyAgreementCommand.getPublicKey();
                                String sign = keyAgreementCommand.getSign();
                                owner.reportServerSignature(publicKey, sign);
                            }else{
                                owner.showToastById(R.string.active_lock_18);
                                owner.releaseDevice();
                                return;
                            }
                            break;

                        case 20:
                            // Reported negotiation value
                            ValueCommand valueCommand = new ValueCommand();
                            valueCommand.setData(command.getData());
                            boolean decodeValue = valueCommand.decode();
                            if (!decodeValue) {
                                onVerifyFail();
                                return;
                            }
                            int valueStatus = valueCommand.getStatus();
                            // Status 1 restarts the timer and asks the owner for the session key.
                            if (1 == valueStatus) {
                                restartTimer();
                                owner.requestSessionKey();
                            }else {
                                // Unlike the failures for opcodes 16, 18 and 19, this one shows a
                                // toast but does not release the device.
                                owner.showToastById(R.string.dydz1);
                                return;
                            }
                            break;
                    }

                } else {
                    onVerifyFail();
                    return;
                }
            } else {
                Logger2.info("In the package...");
            }
        }
    }

    /**
     * Entry point for every notification. A value shorter than 4 bytes is rejected before it is
     * parsed, and frame types other than 1 and 2 fall through the switch and are ignored.
     */
    @Override
    public void onResponse(byte[] value, Lock lock) {
        // Step 0: Test value
        if (value.length < 4) {
            Logger2.error("onBusinessResponse value length = " + value.length);
            return;
        }

        // Step 1: Bind package verification
        BleDatagram datagram = new BleDatagram(ByteUtils.bytesToInts(value));
        // The frame checks are done by BleDatagram.decode. A failed decode is only logged, with no
        // failure callback and no timer change.
        boolean verifyDatagram = datagram.decode();
        if (!verifyDatagram) {
            Logger2.error("onBusinessResponse BLEDatagram.decode = " + verifyDatagram);
            return;
        }

        // Type 0x01: data packet; 0x02: encryption chip packet
        switch (datagram.getType()) {
            case 1:
                onNotify(datagram, lock);
                break;

            case 2:
                onEncryptionChip(datagram, lock);
                break;
        }
    }

    /**
     * Maps the opcodes of decrypted business replies to numbered messages on the owner's handler.
     * The base status is read up front, but cases 2, 4 and 10 decode their own subclass and use
     * its status instead.
     */
    @Override
    public void handleCommand(BaseCommand command) {
        int code = command.getOpCode();
        int[] data = command.getData();
        int status = command.getStatus();
        switch (code) {
            case 2:
                SetNetworkTimeCommand ntCommand = new SetNetworkTimeCommand();
                ntCommand.setData(data);
                boolean verifySet = ntCommand.decode();
                if (verifySet) {
                    // Status 1 sends empty message 6. Any other status sends message 5 together
                    // with the decoded command.
                    if (ntCommand.getStatus() == 1)
                        owner.handler.sendEmptyMessage(6);
                    else
                        owner.handler.obtainMessage(5, ntCommand).sendToTarget();
                } else {
                    onVerifyFail();
                }
                break;

            case 4:
                PasswordCommand pwdCommand = new PasswordCommand();
                pwdCommand.setData(data);
                boolean verifyPWDSet = pwdCommand.decode();
                if (verifyPWDSet) {
                    if (pwdCommand.getStatus() == 1) {
                        owner.handler.obtainMessage(32, pwdCommand).sendToTarget();
                    } else {
                        // On a failed password step the timer is cancelled and the loading dialog
                        // is dismissed before message 33 is sent. On success both are left
                        // running.
                        cancelTimer();
                        owner.dismissLoadingDialog();
                        owner.handler.obtainMessage(33, pwdCommand).sendToTarget();
                    }
                } else {
                    onVerifyFail();
                }
                break;

            case 3:
                // Opcode 3 cancels the timer and dismisses the loading dialog whatever its status.
                // The SetLockCommand gets the data without being decoded, and success is judged by
                // the base command's status.
                cancelTimer();
                owner.dismissLoadingDialog();

                BaseCommand lockCommand = new SetLockCommand();
                lockCommand.setData(data);
                if (status == 1) {
                    owner.handler.sendEmptyMessage(7);
                } else {
                    owner.handler.obtainMessage(8, lockCommand).sendToTarget();
                }
                break;

            case 10:
                DeviceInfoCommand confCommand = new DeviceInfoCommand();
                confCommand.setData(data);
                boolean verifyConf = confCommand.decode();
                if (verifyConf) {
                    // Any reply that decodes as device info cancels the timer, whether its status
                    // is success or not.
                    cancelTimer();
                    if (confCommand.getStatus() == 1) {
                        owner.handler.obtainMessage(41, confCommand).sendToTarget();
                    } else {
                        owner.handler.obtainMessage(42, confCommand).sendToTarget();
                    }
                } else {
                    onVerifyFail();
                }
                break;
        }
    }
}
