/*
 * Maps wrist replies on the permission change screen to handler messages, choosing the message
 * code from the activity's operationType: 1 uses codes 26, 29 and 30, and 2 uses codes 49, 50 and
 * 51. Set-time replies (opcode 2) and NFC replies (opcode 6) are decoded, and other opcodes are
 * ignored. A reply that fails to decode goes to onVerifyFail.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Message;

import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;

class WristSetPermissionCallback extends AbsBleCallback {
    final WristSetPermissionActivity permissionActivity;

    WristSetPermissionCallback(WristSetPermissionActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.permissionActivity = activity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command != null) {
            int opCode = command.getOpCode();
            int[] data = command.getData();
            Message message;
            switch (opCode) {
                case 2: {
                    SetNetworkTimeCommand setTimeCommand = new SetNetworkTimeCommand();
                    setTimeCommand.setData(data);
                    if (setTimeCommand.decode()) {
                        if (setTimeCommand.getStatus() == 1) {
                            // A successful set-time reply sends nothing when operationType is
                            // neither 1 nor 2. The failed-status branch below sends message 5
                            // whatever the operationType.
                            if (this.permissionActivity.operationType == 1)
                                this.permissionActivity.handler.sendEmptyMessage(26);
                            else if (this.permissionActivity.operationType == 2)
                                this.permissionActivity.handler.sendEmptyMessage(49);
                        } else {
                            // The message carries the decoded command as its object, so the
                            // handler can inspect its status.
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
                        // The timeout is stopped before dispatching, so only this reply reports
                        // the outcome. For example, operationType 2 with a status other than 1
                        // sends message 51 carrying the command.
                        cancelTimer();
                        if (setNFCCommand.getStatus() == 1) {
                            if (this.permissionActivity.operationType == 1)
                                this.permissionActivity.handler.obtainMessage(29, setNFCCommand).sendToTarget();
                            else if (this.permissionActivity.operationType == 2)
                                this.permissionActivity.handler.obtainMessage(50, setNFCCommand).sendToTarget();
                        } else if (this.permissionActivity.operationType == 1)
                            this.permissionActivity.handler.obtainMessage(30, setNFCCommand).sendToTarget();
                        else if (this.permissionActivity.operationType == 2)
                            this.permissionActivity.handler.obtainMessage(51, setNFCCommand).sendToTarget();
                    } else {
                        onVerifyFail();
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
