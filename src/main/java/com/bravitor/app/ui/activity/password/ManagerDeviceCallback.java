/*
 * Turns BLE replies for the password manager screen into messageHandler messages.
 * activity.pendingAction picks both the message posted after a successful time reply and the
 * command class used to decode an opcode 4 reply. Decode failures go to onVerifyFail.
 */
package com.bravitor.app.ui.activity.password;

import android.os.Message;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.PasswordCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class ManagerDeviceCallback extends AbsBleCallback {
    final PasswordManagerActivity activity;

    ManagerDeviceCallback(PasswordManagerActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        // Null commands are dropped silently, as are replies whose opcode is neither 2 nor 4.
        if (command == null) return;
        final int opCode = command.getOpCode();
        int[] data = command.getData();
        if (opCode == 2) {
            SetNetworkTimeCommand cmd = new SetNetworkTimeCommand();
            cmd.setData(data);
            if (!cmd.decode()) {
                onVerifyFail();
                return;
            }
            int status = cmd.getStatus();
            if (status == 1) {
                // After status 1, pendingAction 1 posts 31 and pendingAction 2 posts 43. Any other
                // pendingAction posts nothing. A status other than 1 posts 5 with the command.
                if (activity.pendingAction == 1) {
                    activity.messageHandler.sendEmptyMessage(31);
                } else if (activity.pendingAction == 2) {
                    activity.messageHandler.sendEmptyMessage(43);
                }
            } else {
                Message msg = activity.messageHandler.obtainMessage(5, cmd);
                msg.sendToTarget();
            }
        } else if (opCode == 4) {
            // With pendingAction outside 1 and 2, an opcode 4 reply is not decoded at all.
            if (activity.pendingAction == 1) {
                PasswordCommand cmd = new PasswordCommand();
                cmd.setData(data);
                if (!cmd.decode()) {
                    onVerifyFail();
                    return;
                }
                // 获取密码结果
                if (cmd.getStatus() == 1) {
                    Message msg = activity.messageHandler.obtainMessage(32, cmd);
                    msg.sendToTarget();
                } else {
                    cancelTimer();
                    activity.dismissLoadingDialog();
                    activity.messageHandler.obtainMessage(33, cmd).sendToTarget();
                }
            } else if (activity.pendingAction == 2) {
                SetPasswordCommand cmd = new SetPasswordCommand();
                cmd.setData(data);
                if (!cmd.decode()) {
                    onVerifyFail();
                    return;
                }
                // On this path the timer is cancelled for both statuses but the loading dialog is
                // left to the handler. Status 1 posts 44 and anything else posts 45, each carrying
                // the command.
                cancelTimer();
                // 设置密码成功
                if (cmd.getStatus() == 1) {
                    activity.messageHandler.obtainMessage(
                            44, cmd).sendToTarget();
                } else {// 设置密码失败
                    activity.messageHandler.obtainMessage(
                            45, cmd).sendToTarget();
                }
            }
        }
    }
}
