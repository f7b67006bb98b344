/*
 * Handles each notification passed to onResponse, choosing the path by the device mode read on
 * every call. In mode 1 it checks 20-byte datagrams, reassembles multi-packet frames with
 * DatagramAssembler and decrypts them with AES. It then continues the key exchange, handles a
 * command, or sends the login after a successful exchange. In mode 7 it parses OTA
 * acknowledgements and drives LockOtaManager to send the next group, resend, move to the next
 * firmware file or restart the lock. Steps that make progress restart the TimeoutTimer, and each
 * failure that ends the upgrade cancels it.
 */
package com.bravitor.ble;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.ota.response.OtaAckPacket;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.lock.ui.activity.ota.LockOtaManager;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public abstract class  OtaBleCallback extends AbsBleCallback {

    /**
     * Can be null. The OTA ack branches that test it cancel the timer and disconnect instead of
     * sending when it is null.
     */
    private LockOtaManager otaManager;

    public OtaBleCallback(BaseFragment view, LockOtaManager otaManager, TimeoutTimer timer) {
        super(view, timer);
        this.otaManager = otaManager;
    }

    /**
     * The OTA countdown has run out.
     */
    public void stop() {
        onTimeout();
    }

    /**
     * The server has the video firmware: the countdown runs again while the lock installs it.
     */
    public void onUploadComplete() {
        restartTimer();
    }

    @Override
    public void onResponse(byte[] lockData, Lock lock) {
        // The mode is read again for every notification, and modes other than 1 and 7 are ignored.
        // 1 is also the value GattCallback stores in BleDevice.mode after a disconnect.
        int bleMode = BaseApplication.getDevice().getMode();
        Logger2.info("Current Bluetooth mode: " + bleMode);
        if (bleMode == 1) {
            handleBusinessResponse(lockData, lock);
        } else if (bleMode == 7) {
            handleOtaPacket(lockData, lock);
        }
    }

    private void handleBusinessResponse(byte[] lockData, Lock lock) {
        // This rejects only very short input. BleDatagram.decode still refuses anything under 20
        // entries or with a wrong CRC, so 4 to 19 bytes are dropped there.
        if (lockData.length < 4) {
            Logger2.error("onBusinessResponse value length = " + lockData.length);
            return;
        }
        int[] datagram = ByteUtils.bytesToInts(lockData);
        BleDatagram bleDatagram = new BleDatagram(datagram);
        boolean isBleDecode = bleDatagram.decode();
        if (!isBleDecode) {
            Logger2.error("onBusinessResponse BLEDatagram.decode = " + isBleDecode);
            return;
        }
        // A type 2 datagram ends the flow at once, before any reassembly. The activity and the
        // view, when each is set, close their dialogs and open MainActivity, and a FifthLockHolder
        // event carries the lock.
        if (bleDatagram.getType() == 2) {
            if (this.activity != null) {
                activity.dismissLoadingDialog();
                activity.openActivity(MainActivity.class);
            }
            if (this.view != null) {
                view.dismissProgressDialog();
                view.openActivity(MainActivity.class);
            }

            EventBus.getDefault().post(new FifthLockHolder(lock));
            return;
        }

        int index = bleDatagram.getIndex();
        int total = bleDatagram.getTotal();
        Logger2.warn("onNotify receives the index of the package:" + index + " Total number of packages:" + total);
        // Index 0 starts a new frame sized total + 1 packets, so total 2 expects packets 0, 1 and
        // 2. Packets are appended in arrival order, and the frame is assembled when index equals
        // total.
        if (index == 0) {
            DatagramAssembler.beginPayload(total + 1);
        }
        DatagramAssembler.appendPacket(bleDatagram);
        if (index == total) {
            Logger2.warn("The last package");
            BaseCommand command = DatagramAssembler.assemblePackage();
            if (command == null) {
                Logger2.error("OnNotify group package when command = null");
                return;
            }

            int[] datalist = command.getSendData();
            Logger2.warn("Complete encrypted data after grouping:" + Arrays.toString(datalist));
            byte[] data = ByteUtils.intsToBytes(datalist);
            byte[] key = AesUtils.getCallbackKey();
            // With no callback key yet, the key exchange is still running: the frame is decrypted
            // with the seed and handed to BleCommands.exchangeRandomKeys. With a key, the frame is
            // a business reply.
            if (key == null) {
                checkRootKey(bleDatagram, lock);
                Logger2.info("Key interaction process");
                byte[] seedKey = AesUtils.getSeed();
                byte[] respData = AesUtils.decrypt(seedKey, data);

                // A null or empty decryption result reports onDecryptFail and stops.
                if (respData == null || respData.length == 0) {
                    onDecryptFail();
                    return;
                }

                Logger2.warn("After the door lock return key is decrypted, length:" + respData.length);
                BleCommands.exchangeRandomKeys(respData);
            } else {
                Logger2.info("Take business process");
                byte[] resp = AesUtils.decrypt(key, data);
                if (resp == null || resp.length == 0) {
                    onDecryptFail();
                    return;
                }

                Logger2.warn("Decrypted data:" + ByteUtils.bytesToHex(resp));
                // The decrypted ints replace the command's data and are decoded in place; a failed
                // decode reports onVerifyFail.
                command.setData(ByteUtils.bytesToInts(resp));
                boolean isCommandDecode = command.decode();
                if (!isCommandDecode) {
                    onVerifyFail();
                    return;
                }

                int commandId = command.getOpCode();
                int commandType = command.getType();
                // Type 0 always goes to handleCommand, and other types go there when the op code
                // is nonzero. Op code 0 is the key exchange result: status 1 sends the login and
                // any other status reports onConnectFail.
                if (commandType == 0) {
                    handleCommand(command);
                    return;
                }
                if (commandId != 0) {
                    handleCommand(command);
                } else {
                    if (command.getStatus() == 1) {
                        Logger2.info("The key interaction is successful, and the login package is sent");
                        LockOtaManager.OtaState otaState = otaManager.getState();
                        // The timeout restarts here except when the OTA state is WIFI_FILE_READY
                        // or VIDEO_FILE_READY, where the running countdown is left as it is.
                        if (otaState != LockOtaManager.OtaState.WIFI_FILE_READY &&
                                otaState != LockOtaManager.OtaState.VIDEO_FILE_READY) {
                            restartTimer();
                        }
                        if (shouldShowProgress()) {
                            if (this.view != null) {
                                view.showLoadingDialogWithText(R.string.is_verifying);
                            }
                            if (this.activity != null) {
                                activity.showLoadingDialogWithText(R.string.is_verifying);
                            }
                        }

                        // The login uses the uid of the lock's user, or the logged-in account's
                        // uid when the lock has no user.
                        User user = lock.getUser();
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
                }
            }
        } else {
            // index differs from total: the packet is stored and the frame waits for the rest.
            Logger2.info("In the package...");
        }
    }

    private void handleOtaPacket(byte[] lockData, Lock lock) {
        // An OTA ack carries the acknowledged packet kind as its type and the lock's verdict as
        // its subtype. Ack types other than 1 and 2 are ignored.
        int[] ackPackage = ByteUtils.bytesToInts(lockData);
        OtaAckPacket ackPacket = new OtaAckPacket();
        ackPacket.setPacket(ackPackage);
        ackPacket.parse();
        int ackType = ackPacket.getType();
        int ackState = ackPacket.getSubtype();

        switch (ackType) {
            // Reply to a control packet
            case 1:
                // State 1 accepts the control packet and the next data group is sent; any other
                // state cancels the timer and disconnects.
                if (ackState == 1) {
                    restartTimer();
                    Logger2.info("Receive control packet reply, send data packet");
                    if (otaManager != null) {
                        otaManager.sendPackageGroup();
                    } else {
                        Logger2.info("Receive control packet reply, otaManager=null when sending data packet");
                        cancelTimer();
                        BaseApplication.getDevice().disconnectByUser();
                    }
                } else {
                    Logger2.error("控制包回复 失败");
                    cancelTimer();
                    BaseApplication.getDevice().disconnectByUser();
                }
                break;
            // Reply to a group of data packets
            case 2:
                // State 2 means the group was accepted, and resendPackage starts the next control
                // packet. State 1 asks for the group again, and state 3 means the whole file
                // arrived. Any other state cancels and disconnects.
                if (ackState == 2) {
                    restartTimer();
                    Logger2.info("After a group of data packets is sent, start sending the next control packet");
                    if (otaManager != null) {
                        otaManager.resendPackage();
                    } else {
                        Logger2.info("After a group of data packets is sent, otaManager=null starts when the next control packet is sent.");
                        cancelTimer();
                        BaseApplication.getDevice().disconnectByUser();
                    }
                } else if (ackState == 1) {
                    if (otaManager != null) {
                        // Once getSendCount reaches 3 the upgrade stops. Below that, a lock whose
                        // trimmed model is C1 gets the same group again, and other models get
                        // resendBigPackage.
                        if (otaManager.getSendCount() >= 3) {
                            Logger2.error("Continuous retransmission 3 times failed, disconnected Bluetooth, upgrade failed");
                            cancelTimer();
                            BaseApplication.getDevice().disconnectByUser();
                            return;
                        }

                        restartTimer();
                        if (lock != null && "C1".equals(lock.getModel().trim())) {
                            Logger2.error("Need to resend the group of packets");
                            otaManager.sendPackageGroup();
                        } else {
                            Logger2.error("Need to resend the large package");
                            otaManager.resendBigPackage();
                        }
                    } else {
                        Logger2.info("Need to resend the large component package when otaManager=null");
                        cancelTimer();
                        BaseApplication.getDevice().disconnectByUser();
                    }
                } else if (ackState == 3) {
                    Logger2.info("The current upgrade file has been sent");
                    // nextFirmware runs before prepareFile, so the result is about the following
                    // file. PREPARE_FILE_PREPARE starts it, PREPARE_FILE_EMPTY means none remain
                    // and the lock restarts, and any other result counts as a failed file check.
                    otaManager.nextFirmware();

                    LockOtaManager.PrepareResult prepareResult = otaManager.prepareFile();
                    if (prepareResult == LockOtaManager.PrepareResult.PREPARE_FILE_PREPARE) {
                        restartTimer();
                        Logger2.info("Prepare to upgrade the next file");
                        LockOtaManager.OtaState state = otaManager.getState();
                        // BLE_FILE_READY sends the BLE upgrade command, and the TP, MCU, ZB and SC
                        // states send the generic command. Any other state sends nothing while the
                        // timer keeps running.
                        switch (state) {
                            case BLE_FILE_READY:
                                Logger2.info("The current upgrade file is sent, and the OTA upgrade ble command is sent");
                                otaManager.sendOtaBleCommand();
                                break;
                            case TP_FILE_READY:
                            case MCU_FILE_READY:
                            case ZB_FILE_READY:
                            case SC_FILE_READY:
                                Logger2.info("The current upgrade file is sent, and the OTA upgrade non-Bluetooth module command is sent");
                                otaManager.sendCommand();
                                break;
                            default:
                                break;
                        }
                    } else if (prepareResult == LockOtaManager.PrepareResult.PREPARE_FILE_EMPTY) {
                        cancelTimer();
                        Logger2.info("All upgrade files have been sent");
                        otaManager.restartLock();
                    } else {
                        Logger2.error("文件校验 失败");
                        cancelTimer();
                        if (this.view != null) {
                            this.view.showToastById(R.string.prompt_upgrade_ota);
                        }
                        if (otaManager != null) {
                            otaManager.disconnectIfConnected();
                        }
                    }
                } else {
                    Logger2.error("升级文件发送 失败 or md5校验失败");
                    cancelTimer();
                    BaseApplication.getDevice().disconnectByUser();
                }
                break;
        }
    }
}
