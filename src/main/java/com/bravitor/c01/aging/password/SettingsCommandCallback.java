/*
 * Turns BLE replies for the cycle-password screen into messages for that fragment's handler.
 * Opcode 2 (network time) posts 10 on status 1 and otherwise passes the command with 5. Opcode 4
 * (set password) stops the timer, hides loading, then posts 12 on status 1 or 13 otherwise, with
 * the command attached. There is no release override here, so AbsBleCallback's own release
 * applies.
 */
package com.bravitor.c01.aging.password;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.ui.base.BaseFragment;

class SettingsCommandCallback extends AbsBleCallback {

    final CyclePasswordFragment settings;

    SettingsCommandCallback(CyclePasswordFragment settings, BaseFragment baseFragment) {
        super(baseFragment);
        this.settings = settings;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        // A null command is ignored and posts nothing.
        if (command == null) {
            return;
        }

        int opCode = command.getOpCode();
        int[] data = command.getData();

        switch (opCode) {
            case 2:
                SetNetworkTimeCommand setNetworkTimeCommand = new SetNetworkTimeCommand();
                setNetworkTimeCommand.setData(data);
                boolean decodeTimeOk = setNetworkTimeCommand.decode();
                // An undecodable reply goes to onVerifyFail without posting a message or
                // cancelling the timer.
                if (!decodeTimeOk) {
                    onVerifyFail();
                    return;
                }
                // On success this flow continues with message 10, where the aging flow uses 9.
                if (setNetworkTimeCommand.getStatus() == 1) {
                    settings.handler.sendEmptyMessage(10);
                } else {
                    settings.handler.obtainMessage(5, setNetworkTimeCommand).sendToTarget();
                }
                break;
            case 4:
                SetPasswordCommand setPasswordCommand = new SetPasswordCommand();
                setPasswordCommand.setData(data);
                boolean decodeSettingOk = setPasswordCommand.decode();
                if (!decodeSettingOk) {
                    onVerifyFail();
                    return;
                }
                // The timer and the loading dialog are cleared only once a reply decodes, before
                // the result is routed.
                cancelTimer();
                settings.dismissLoading();
                if (setPasswordCommand.getStatus() == 1) {
                    settings.handler.obtainMessage(12, setPasswordCommand).sendToTarget();
                } else {
                    settings.handler.obtainMessage(13, setPasswordCommand).sendToTarget();
                }
                break;
        }
    }
}
