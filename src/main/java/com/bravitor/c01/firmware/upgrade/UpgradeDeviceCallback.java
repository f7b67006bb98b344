/*
 * Handles the lock's replies while a firmware upgrade runs, moving the fragment's LockOtaManager
 * from file to file. handleCommand branches first on the reply's message type, then on its opcode:
 * a type-0 opcode-12 reply acks a sent file; other types carry the login reply (1), the answer to
 * an upgrade command (12) and the restart reply (9). Each branch reads and changes state the
 * fragment holds (upgradeManager, pollTimer, isUpgrading, lock, device, commandHandler). It also
 * restarts or cancels the inherited timeout timer. The failure callbacks stop that timer and
 * report the upgrade as failed; all but the connect and busy failures also drop the link.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.R;
import com.bravitor.ble.OtaBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.SetFirmwareCommand;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.lock.ui.activity.ota.LockOtaManager;
import com.bravitor.lock.ui.activity.ota.LockOtaManager.OtaState;
import com.bravitor.lock.ui.activity.ota.LockOtaManager.PrepareResult;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * restartTimer and cancelTimer are not declared here; they come from OtaBleCallback and act on the
 * TimeoutTimer handed to its constructor.
 */
class UpgradeDeviceCallback extends OtaBleCallback {
    final OtaUpdateFragment fragment;

    UpgradeDeviceCallback(OtaUpdateFragment fragment, BaseFragment view, LockOtaManager upgradeManager, TimeoutTimer timeoutTimer) {
        super(view, upgradeManager, timeoutTimer);
        this.fragment = fragment;
    }

    @Override
    public void checkEnvironment() {
        // Only restarts the timeout timer; nothing else is checked here.
        restartTimer();
    }

    @Override
    public void handleCommand(BaseCommand command) {
        int code = command.getOpCode();
        int[] data = command.getData();
        int result = command.getStatus();
        int msg_type = command.getType();

        Logger2.error("OtaUpdatingFragment  OTA_MSGTYPE = " + msg_type +
                " CMD = " + code + " RESULT = " + result);

        // Type 0 is handled only for opcode 12; any other opcode of that type is logged and
        // ignored.
        if (msg_type == 0) {
            if (code == 12) {
                //如果收到Ota返回包，则取消刷新
                if (fragment.pollTimer != null) {
                    // The poll timer is cancelled on every opcode-12 reply, before its result is
                    // looked at.
                    fragment.pollTimer.cancel();
                }
                if (result == 1) {
                    fragment.upgradeManager.nextFirmware();
                    // Three outcomes: PREPARE_FILE_PREPARE means another file is queued,
                    // PREPARE_FILE_EMPTY means the list is done, and any other result is treated
                    // as an error.
                    PrepareResult prepareResult = fragment.upgradeManager.prepareFile();
                    if (prepareResult == PrepareResult.PREPARE_FILE_PREPARE) {
                        restartTimer();
                        Logger2.info(
                                "Prepare to upgrade the next file");
                        // The state prepareFile left picks the command: module files (SC, MCU, ZB,
                        // TP) go over the current link, a BLE file needs its own command. Any
                        // other state sends nothing here.
                        switch (fragment.upgradeManager.getState()) {
                            //The currently synchronous upgrade is a non-Bluetooth part of the upgrade and does not require a reconnection
                            case SC_FILE_READY:
                            case MCU_FILE_READY:
                            case ZB_FILE_READY:
                            case TP_FILE_READY: {
                                Logger2.info(
                                        "The current upgrade file is sent, and the OTA upgrade non-Bluetooth module command is sent");
                                fragment.upgradeManager.sendCommand();
                                break;
                            }
                            //If the current synchronous upgrade is a Bluetooth upgrade, then Bluetooth needs to be reconnected
                            case BLE_FILE_READY: {
                                Logger2.info(
                                        "The current upgrade file is sent, and the OTA upgrade ble command is sent");
                                fragment.upgradeManager.sendOtaBleCommand();
                                break;
                            }
                        }
                    } else if (prepareResult == PrepareResult.PREPARE_FILE_EMPTY) {
                        cancelTimer();
                        Logger2.info("All upgrade files have been sent");
                        // With no file left the timer is already cancelled, so nothing waits on a
                        // reply to the restart request in this branch.
                        fragment.upgradeManager.restartLock();
                    } else {
                        cancelTimer();
                        // The view given to the superclass may be null, so the toast is guarded.
                        if (null != view) {
                            view.showToastById(R.string.updating_error);
                        }

                        if (null != fragment.upgradeManager) {
                            fragment.upgradeManager.disconnectIfConnected();
                        }
                    }
                } else {
                    cancelTimer();
                    // A result other than 1 ends the upgrade with an empty message.
                    fragment.showResult(false, "");
                }
            }
        } else {
            if (code == 1) {
                LoginCommand loginCommand = new LoginCommand();
                loginCommand.setData(data);
                // A reply that fails to decode goes to onVerifyFail, which fails the upgrade and
                // disconnects.
                if (!loginCommand.decode()) {
                    onVerifyFail();
                    return;
                }
                if (result == 1) {
                    // The login status is stored as the lock's battery, as text, and compared as a
                    // number below.
                    int battery = loginCommand.getLoginStatus();
                    fragment.lock.setBattery(battery + "");
                    fragment.lock.setZb_mac(loginCommand.getSerialNumber());

                    /*通知主线程 */
                    EventBus.getDefault().post(new LockHolder(fragment.lock));

                    // The battery check runs only while isUpgrading is false; once it passes, the
                    // flag is set and later logins, such as after a reconnect, skip it. Example:
                    // 34 stops the upgrade and disconnects, 35 lets it go on.
                    if(!fragment.isUpgrading) {
                        if (battery < 35) {
                            cancelTimer();
                            fragment.showResult(false, fragment.getResources().getString(R.string.battery_low_on_update));
                            fragment.device.disconnect();
                            return;
                        } else {
                            fragment.isUpgrading = true;
                        }
                    }

                    OtaState state = fragment.upgradeManager.getState();
                    Logger2.warnWithTag("升级", state + "");

                    // Wi-Fi and video files do not restart the timeout timer
                    if (state != OtaState.WIFI_FILE_READY && state != OtaState.VIDEO_FILE_READY) {
                        // Wi-Fi and video files leave the timer as it is; every other state
                        // restarts it.
                        restartTimer();
                    }
                    // The restart state is tested first, so a lock that rescanned only to be
                    // restarted never gets a file-ready message.
                    if (state == OtaState.LOCK_RESCAN_FOR_SEND_LOCK_RESTART_COMMAND) {
                        cancelTimer();
                        fragment.upgradeManager.restartLock();
                    } else if (state == OtaState.LOCK_RESCAN_FOR_SEND_NEXT_FILE) {
                        PrepareResult prepareResult = fragment.upgradeManager.prepareFile();
                        if (prepareResult == PrepareResult.PREPARE_FILE_PREPARE) {
                            // Message 91 is posted only if the next file prepares; otherwise this
                            // login leads to no further step here.
                            fragment.commandHandler.sendEmptyMessage(91);
                        }
                    } else if (state == OtaState.WIFI_FILE_READY ||
                            state == OtaState.VIDEO_FILE_READY ||
                            state == OtaState.TP_FILE_READY ||
                            state == OtaState.MCU_FILE_READY ||
                            state == OtaState.ZB_FILE_READY ||
                            state == OtaState.SC_FILE_READY ||
                            state == OtaState.BLE_FILE_READY) {
                        fragment.commandHandler.sendEmptyMessage(91);
                    }
                } else {
                    // A failed login is passed to the fragment's handler as message 2, with the
                    // decoded command as its object.
                    fragment.commandHandler.obtainMessage(2, loginCommand).sendToTarget();
                }
            }
            else if (code == 12) {
                if (fragment.pollTimer != null) {
                    fragment.pollTimer.cancel();
                }
                if (result == 1) {
                    // On success the manager's current state says which command this reply
                    // answers; states without a case do nothing.
                    OtaState state = fragment.upgradeManager.getState();

                    Logger2.warn("升级 = " +
                            result + "当前步骤 = " +
                            state);

                    switch (state) {
                        case SEND_OTA_NOT_BLE_COMMAND: {
                            restartTimer();
                            // After the non-BLE module command is accepted, the file data is sent
                            // with the timer running again.
                            fragment.upgradeManager.resendPackage();
                            break;
                        }
                        case SEND_OTA_BLE_COMMAND: {
                            cancelTimer();
                            Logger2.info(
                                    "Send ota upgrade Bluetooth command successfully, disconnect Bluetooth and re-search connection");
                            // After the BLE command the link is closed here, and HostRefreshTask
                            // runs 5000 ms later; it is skipped if the fragment has no handler.
                            fragment.upgradeManager.closeConnection();
                            if (fragment.commandHandler != null) {
                                fragment.commandHandler
                                        .postDelayed(new HostRefreshTask(this), 5000);
                            }
                            break;
                        }
                        case LOCK_RESCAN_FOR_SEND_LOCK_RESTART_COMMAND: {
                            cancelTimer();
                            fragment.upgradeManager.restartLock();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } else {
                    // The error code logged next is read before setData and decode; the branches
                    // below use errorCode, read after decoding.
                    SetFirmwareCommand loginCommand = new SetFirmwareCommand();
                    int code001 = loginCommand.getResult();
                    Logger2.warn("device result ota fail, errorCode = " + code001);
                    loginCommand.setData(data);
                    if (!loginCommand.decode()) {
                        onVerifyFail();
                        return;
                    }
                    int errorCode = loginCommand.getResult();
                    // Codes 0 and 1 skip this module: if another file prepares, the link is closed
                    // and the lock rescanned for it; if none does, the upgrade fails with the
                    // upload-failed text.
                    if (errorCode == 1
                            || errorCode == 0) {
                        fragment.upgradeManager.nextFirmware();
                        if (fragment.upgradeManager.prepareFile() == PrepareResult.PREPARE_FILE_PREPARE) {
                            Logger2.info("The module version can be ignored, the Bluetooth is disconnected before the next module is ready to be upgraded, and the next file is reconnected");
                            fragment.upgradeManager.closeConnection();
                            cancelTimer();
                            fragment.upgradeManager.rescanForNextFile();
                        } else {
                            cancelTimer();
                            if (fragment.upgradeManager != null) {
                                fragment.upgradeManager.onUpdateFailed(
                                        fragment.getResources().getString(
                                                R.string.error_for_upload_failed));
                            }
                            fragment.showToastById(
                                    SetFirmwareCommand.getMessageResId(errorCode));
                        }
                    } else if (errorCode == 2) {
                        cancelTimer();
                        if (fragment.upgradeManager != null) {
                            fragment.upgradeManager.onUpdateFailed(
                                    fragment.getResources().getString(
                                            R.string.up_to_date));
                        }
                        fragment.showToastById(
                                SetFirmwareCommand.getMessageResId(errorCode));
                    } else {
                        cancelTimer();
                        if (fragment.upgradeManager != null) {
                            fragment.upgradeManager.onUpdateFailed(null);
                        }
                        fragment.showToastById(
                                SetFirmwareCommand.getMessageResId(errorCode));
                    }
                }
            } else if (code == 9 && result == 1) {
                // The restart reply counts only while the manager is waiting for it; any other
                // state, and opcode 9 with another result, is ignored.
                if (fragment.upgradeManager.getState() ==
                        OtaState.SEND_LOCK_RESTART_COMMAND) {
                    cancelTimer();
                    Logger2.info(
                            "Receive a reply to the door lock restart command");
                    fragment.upgradeManager.disconnectIfConnected();
                    // The manager is disconnected before it is told the upgrade succeeded.
                    fragment.upgradeManager.onUpdateSuccess();
                }
            }

        }
    }

    @Override
    public void onVerifyFail() {
        // Same steps as onTimeout: stop the timer, fail the upgrade with no message, and drop the
        // link if there is a device.
        cancelTimer();
        if (fragment.upgradeManager != null) {
            fragment.upgradeManager.onUpdateFailed(null);
        }
        if (fragment.device != null) {
            fragment.device.disconnect();
        }
    }

    @Override
    public void onTimeout() {
        cancelTimer();
        if (fragment.upgradeManager != null) {
            fragment.upgradeManager.onUpdateFailed(null);
        }
        if (fragment.device != null) {
            fragment.device.disconnect();
        }
    }

    @Override
    public void onConnectFail() {
        cancelTimer();
        fragment.showToastById(R.string.failure_connection);
        if (fragment.upgradeManager != null) {
            fragment.upgradeManager.onUpdateFailed(null);
        }
    }


    @Override
    public void onBusyFail() {
        cancelTimer();
        fragment.showToastById(R.string.failure_connection);
        if (fragment.upgradeManager != null) {
            fragment.upgradeManager.onUpdateFailed(null);
        }
    }


    @Override
    public void resetConnection() {
        cancelTimer();
        // The cached callback key is cleared on every reset, but the upgrade is failed only if it
        // had left UNSTART.
        AesUtils.clearCallbackKey();
        if (fragment.upgradeManager != null &&
                fragment.upgradeManager.getState() != LockOtaManager.OtaState.UNSTART) {
            fragment.upgradeManager.onUpdateFailed(null);
        }
    }


    @Override
    public boolean shouldShowProgress() {
        // This callback never asks for a progress display.
        return false;
    }

    /**
     * Cancels the timer, then disconnects and stops scanning as needed; it always ends with the
     * connection-failure toast.
     */
    @Override
    public void release() {
        if (null != fragment.deviceListener) {
            // The timer cancelled here is the fragment's deviceListener's, not the timeout timer
            // cancelTimer stops.
            fragment.deviceListener.cancelTimer();
        }
        if (null != fragment.device) {
            if (null != fragment.device && fragment.device.isConnected()) {
                fragment.device.disconnect();
            }
            if (null != fragment.device && fragment.device.isScanning()) {
                fragment.device.stopScan();
            }
        }
        fragment.showToastById(R.string.failure_connection);
    }

}
