/*
 * Routes BLE replies by opcode into MainActivity's handler as numbered messages. Opcode 2 replies
 * are decoded as SetNetworkTimeCommand. Status 1 restarts the timer and sends 55, and any other
 * status cancels it and sends 5 with the decoded command. Opcode 9 always cancels the timer, then
 * sends 64 on status 1 or 65 with the raw command. Other opcodes are ignored.
 */
package com.bravitor.c01.ui.activity;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class DeviceMessageHandler extends AbsBleCallback {
    final MainActivity mainActivity;

    DeviceMessageHandler(MainActivity mainActivity, BaseActivity activity) {
        super(activity);
        this.mainActivity = mainActivity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        int opCode = command.getOpCode();
        int[] data = command.getData();
        int errorCode = command.getStatus();
        if (opCode == 2) {
            SetNetworkTimeCommand setTimeCommand = new SetNetworkTimeCommand();
            setTimeCommand.setData(data);
            // A reply that fails to decode calls onVerifyFail and stops here, so neither the timer
            // nor the handler is touched.
            if (!setTimeCommand.decode()) {
                onVerifyFail();
                return;
            }
            if (errorCode == 1) {
                restartTimer();
                mainActivity.handler.sendEmptyMessage(55);
            } else {
                cancelTimer();
                // The decoded command is passed as the message object, so the handler gets the
                // parsed fields rather than raw data.
                mainActivity.handler.obtainMessage(5, setTimeCommand).sendToTarget();
            }
        } else if (opCode == 9) {
            cancelTimer();
            if (errorCode == 1) {
                mainActivity.handler.sendEmptyMessage(64);
            } else {
                // Passes the undecoded command so the handler can read its status and data itself.
                mainActivity.handler.obtainMessage(65, command).sendToTarget();
            }
        }
    }
}
