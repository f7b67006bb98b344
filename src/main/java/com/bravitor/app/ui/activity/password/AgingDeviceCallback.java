/*
 * Turns BLE replies for the aging-password screen into messages on that activity's handler, which
 * does the UI work. Each reply is decoded by its opcode into a typed command. A failed decode goes
 * to onVerifyFail. Otherwise the command's status picks the message that is posted.
 */
package com.bravitor.app.ui.activity.password;

import android.os.Message;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class AgingDeviceCallback extends AbsBleCallback {
    final AgingPasswordContentActivity activity;

    AgingDeviceCallback(AgingPasswordContentActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        // A null command is dropped without calling onVerifyFail or touching the timer. Replies
        // with an opcode other than 2 or 4 are also ignored.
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
            // Status 1 posts the empty message 43. Any other status posts 5 with the decoded
            // command as obj, so the handler can read its fields.
            int status = cmd.getStatus();
            if (status == 1) {
                activity.handler.sendEmptyMessage(43);
            } else {
                Message msg = activity.handler.obtainMessage(5, cmd);
                msg.sendToTarget();
            }
        } else if (opCode == 4) {
            SetPasswordCommand cmd = new SetPasswordCommand();
            cmd.setData(data);
            if (!cmd.decode()) {
                onVerifyFail();
                return;
            }
            // The timer is cancelled and the loading dialog hidden before the status check, so
            // both are cleared whichever status the lock sent. Status 1 then posts 44 and any
            // other status posts 45, each with the command attached.
            cancelTimer();
            activity.dismissLoadingDialog();
            // 设置密码成功
            if (cmd.getStatus() == 1) {
                activity.handler.obtainMessage(
                        44, cmd).sendToTarget();
            } else {// 设置密码失败
                activity.handler.obtainMessage(
                        45, cmd).sendToTarget();
            }
        }
    }
}
