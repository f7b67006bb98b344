/*
 * Specialises the lock callback for a fragment host and replaces the parent's onResponse entirely,
 * without calling it. Each notification is routed by the shared device's mode. Mode 1 goes through
 * a private copy of the datagram, reassembly, decryption and key-exchange path; mode 7 hands the
 * raw bytes to the subclass's handlePayload; any other mode is ignored. Compared with the parent,
 * a type-2 datagram only posts FifthLockHolder, the login uid depends on the user's level, and
 * login replies have no case of their own, so they reach handleCommand.
 */
package com.bravitor.ble;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.audio.OtaVoiceTransmitter;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public abstract class LockBleCallback extends AbsBleCallback {

    private OtaVoiceTransmitter audioSource;
    /**
     * Only a fragment constructor exists, so activity stays null, every UI call goes through view,
     * and the parent's default timer is used.
     */
    public LockBleCallback(BaseFragment view,OtaVoiceTransmitter audioSource) {
        super(view);
        this.audioSource = audioSource;
    }
    @Override
    public void onResponse(byte[] value,Lock lock) {
        // The mode is read from the shared device on every notification, so a mode change takes
        // effect with the next packet.
        int mode = BaseApplication.getDevice().getMode();

        Logger2.info("Current Bluetooth mode: " + mode);
        if (mode == 1) {
            handleResponse(value,lock);
        } else if (mode == 7) {
            handlePayload(value);
        }
    }

    /**
     * Receives mode-7 notifications unparsed: no length check, datagram decode or decryption
     * happens before this call.
     */
    protected abstract void handlePayload(byte[] value);
    private void handleResponse(byte[] value,Lock lock) {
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

        // Unlike the parent, a type-2 datagram here neither dismisses a dialog nor opens
        // MainActivity; only the event is posted.
        if (datagram.getType() == 2) {
            EventBus.getDefault().post(new FifthLockHolder(lock));
            return;
        }

        int idx = datagram.getIndex();
        int total = datagram.getTotal();

        Logger2.warn("onNotify receives the index of the package:" + idx + " Total number of packages:" + total);

        // As in the parent, total is the last index, so total + 1 packets are expected.
        if (idx == 0) { // The first package
            DatagramAssembler.beginPayload(total + 1);
        }

        DatagramAssembler.appendPacket(datagram);

        if (idx == total) // The last package
        {
            Logger2.warn("The last package");
            BaseCommand command = DatagramAssembler.assemblePackage();

            if (command == null) {
                Logger2.error("OnNotify group package when command = null");

                return;
            }

            int[] ints = command.getSendData();

            // Logged as a decimal int list rather than as hex.
            Logger2.warn("Complete encrypted data after grouping:" + Arrays.toString(ints));

            byte src[] = ByteUtils.intsToBytes(ints);

            byte key[] = AesUtils.getCallbackKey();

            if (key == null) // (null) is the key interaction
            {
                checkRootKey(datagram,lock);
                Logger2.info("Key interaction process");
                byte decrypt[] = AesUtils.decrypt(AesUtils.getSeed(), src);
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

                command.setData(ByteUtils.bytesToInts(decrypt));

                boolean verified = command.decode();

                if (!verified) {
                    onVerifyFail();
                } else {
                    switch (command.getOpCode()) {
                        case 0:
                            if (command.getStatus() == 1) {
                                Logger2.info("The key interaction is successful, and the login package is sent");
                                // startCountdown is used here where the parent calls restartTimer.
                                startCountdown();

                                if (shouldShowProgress()) {
                                    if (view != null)
                                        view.showLoadingDialogWithText(R.string.bluetooth_logining);
                                    if (view != null)
                                        view.showLoadingDialogWithText(R.string.bluetooth_logining);
                                }

                                User user = lock.getUser();
                                if (user == null) {
                                    Logger2.error("When logging in, the user of the current door lock is null. By default, the uid of the current login account is used");
                                    BleCommands.login(UserSession.getLoginUid());
                                } else if (user.getLevel() < 2) {
                                    BleCommands.login(lock.getUid());
                                } else {
                                    BleCommands.login(user.getUid());
                                }
                            } else {
                                Logger2.warn("AbsBLECallback onBusinessResponse CONNECTED fail");
                                onConnectFail();
                            }
                            break;
                        // With no opcode 1 case, login replies go to handleCommand along with
                        // every opcode other than 0, without being re-read as a LoginCommand.
                        default:
                            handleCommand(command);
                    }
                }
            }
        } else {
            Logger2.info("In the package...");
        }
    }
}
