/*
 * Turns wrist replies received during the permission step after adding a wrist into messages on
 * the activity's handler, and reports each failure path through showResult(false, ...). Set-time
 * replies (opcode 2) and NFC replies (opcode 6) are decoded, and any other opcode is ignored. The
 * timeout timer given to the constructor is cancelled once an NFC reply decodes or verification
 * fails. The timeout and verify-failure paths also reset the activity's device when one is set.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Message;

import com.bravitor.c01.R;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.ble.AbsBleCallback;

class WristSetPermissionAfterAddCallback extends AbsBleCallback {
    final WristSetPermissionAfterAddActivity permissionActivity;

    WristSetPermissionAfterAddCallback(WristSetPermissionAfterAddActivity activity, BaseActivity baseActivity, TimeoutTimer countdownTimer) {
        super(baseActivity, countdownTimer);
        this.permissionActivity = activity;
    }

    @Override
    public void checkEnvironment() {
        // Acts only when no network is available: it shows the no-network notice and closes the
        // activity before any BLE work. With a network present, nothing happens.
        if (!NetworkUtils.isNetworkAvailable()) {
            this.permissionActivity.showNoNetwork();
            this.permissionActivity.finish();
        }
    }

    @Override
    public void resetConnection() {
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command != null) {
            int opCode = command.getOpCode();
            int[] data = command.getData();
            Message message;
            switch (opCode) {
                // Status 1 sends empty message 26. Any other status sends message 5 carrying the
                // decoded command, so the handler can read it. A reply that fails to decode goes
                // to onVerifyFail instead.
                case 2: {
                    SetNetworkTimeCommand setTimeCommand = new SetNetworkTimeCommand();
                    setTimeCommand.setData(data);
                    if (setTimeCommand.decode()) {
                        if (setTimeCommand.getStatus() == 1) {
                            this.permissionActivity.handler.sendEmptyMessage(26);
                        } else {
                            message = this.permissionActivity.handler.obtainMessage(5, setTimeCommand);
                            message.sendToTarget();
                        }
                        return;
                    } else {
                        onVerifyFail();
                        return;
                    }
                }
                case 6:
                    SetNFCCommand setNFCCommand = new SetNFCCommand();
                    setNFCCommand.setData(data);
                    if (setNFCCommand.decode()) {
                        // The timer is cancelled before dispatching, so the timeout listener
                        // cannot also report a failure after this reply. Status 1 maps to message
                        // 29, and any other status maps to 30.
                        cancelTimer();
                        if (setNFCCommand.getStatus() == 1) {
                            this.permissionActivity.handler.obtainMessage(29, setNFCCommand).sendToTarget();
                        } else {
                            this.permissionActivity.handler.obtainMessage(30, setNFCCommand).sendToTarget();
                        }
                    } else {
                        onVerifyFail();
                        return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public void onBusyFail() {
        this.permissionActivity.showToastById(R.string.msg_failed);
        this.permissionActivity.showResult(false, null);
    }

    @Override
    public void onConnectFail() {
        this.permissionActivity.showToastById(R.string.msg_failed);
        this.permissionActivity.showResult(false, null);
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        // Reports the failure with the timeout text after the superclass handling has run, then
        // resets the device if one is held.
        this.permissionActivity.showResult(false, this.activity.getString(R.string.ble_timeout));
        if (this.permissionActivity.device != null)
            this.permissionActivity.device.reset();
    }

    @Override
    public void onVerifyFail() {
        this.permissionActivity.showResult(false, this.activity.getString(R.string.ble_verify_error));
        // The timer is stopped after the result is shown, so a pending timeout does not report the
        // same attempt a second time.
        cancelTimer();
        if (this.permissionActivity.device != null)
            this.permissionActivity.device.reset();
    }

    @Override
    public boolean shouldShowProgress() {
        return false;
    }
}
