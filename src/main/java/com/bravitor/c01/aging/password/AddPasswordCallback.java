/*
 * Turns BLE replies received while adding an aging password into messages for the fragment's
 * resultHandler. handleCommand rebuilds each reply as a typed command and decodes it. An opcode 2
 * reply (network time) either moves on to sending the password with message 9 or reports failure
 * with message 5. An opcode 4 reply (set password) stops the timer, hides the loading dialog and
 * posts 12 on success or 13 otherwise. release stops any connection or scan and shows a failure
 * toast.
 */
package com.bravitor.c01.aging.password;

import android.os.Message;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.R;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.ui.base.BaseFragment;

class AddPasswordCallback extends AbsBleCallback {

    final AgingPasswordFragment fragment;

    AddPasswordCallback(AgingPasswordFragment fragment, BaseFragment baseFragment) {
        super(baseFragment);
        this.fragment = fragment;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        // A null command is dropped without posting any message.
        if (command == null) {
            return;
        }
        int opcode = command.getOpCode();
        int[] data = command.getData();

        switch (opcode) {
            case 2: //添加密码前设置服务器时间
                SetNetworkTimeCommand setNetworkTimeCommand = new SetNetworkTimeCommand();
                setNetworkTimeCommand.setData(data);
                boolean isDecodeSuccess = setNetworkTimeCommand.decode();
                // An undecodable reply goes to onVerifyFail and posts nothing; the timer is not
                // cancelled on this path.
                if (!isDecodeSuccess) {
                    onVerifyFail();
                    return;
                }
                // Status 1 posts message 9, whose handler case sends the set-password command to
                // the lock. Any other status passes the command with message 5, which is shown as
                // a network-time failure.
                if (setNetworkTimeCommand.getStatus() == 1) {
                    fragment.resultHandler.sendEmptyMessage(9);
                } else {
                    Message message = fragment.resultHandler.obtainMessage(5, setNetworkTimeCommand);
                    message.sendToTarget();
                }
                break;
            case 4:
                SetPasswordCommand setPasswordCommand = new SetPasswordCommand();
                setPasswordCommand.setData(data);
                boolean isSetSuccess = setPasswordCommand.decode();
                if (!isSetSuccess) {
                    onVerifyFail();
                    return;
                }
                // Cleanup happens only after a reply decodes. The command object rides on message
                // 12 so the handler can read the password id the lock assigned.
                cancelTimer();
                fragment.dismissLoading();
                if (setPasswordCommand.getStatus() == 1) {
                    fragment.resultHandler.obtainMessage(12, setPasswordCommand).sendToTarget();
                } else {
                    fragment.resultHandler.obtainMessage(13, setPasswordCommand).sendToTarget();
                }
                break;
        }
    }

    @Override
    public void release() {
        // The fragment builds its commandCallback from this class, so this cancels this callback's
        // own timer.
        if (fragment.commandCallback != null) {
            fragment.commandCallback.cancelTimer();
        }
        // With no device, the disconnect and stop-scan steps are skipped, but the failure toast
        // below still shows.
        if (fragment.device != null) {
            if (fragment.device.isConnected()) {
                fragment.device.disconnectByUser();
            }
            if (fragment.device.isScanning()) {
                fragment.device.stopScan();
            }
        }
        fragment.showToastById(R.string.msg_failed);
    }
}
