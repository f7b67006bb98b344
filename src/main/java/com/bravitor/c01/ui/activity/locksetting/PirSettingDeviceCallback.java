/*
 * Turns BLE replies for the PIR settings screen into messages for that screen's handler. A reply
 * with op code 2 is decoded as a network-time command. With status 1 the timer restarts and the
 * screen's pending request code is posted; otherwise the timer stops and message 5 carries the
 * command. A failed decode calls onVerifyFail. A reply with op code 9 is matched against the
 * pending code, stops the timer and posts a success or failure message. The screen's
 * pendingCommand, handler and switches are the shared state read here.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class PirSettingDeviceCallback extends AbsBleCallback {
    final LockPIRSettingActivity activity;

    PirSettingDeviceCallback(LockPIRSettingActivity lockPIRSettingActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = lockPIRSettingActivity;
    }

    @Override
    public void handleCommand(BaseCommand baseCommand) {
        int opCode = baseCommand.getOpCode();
        int[] data = baseCommand.getData();
        int status = baseCommand.getStatus();
        if (opCode == 2) {
            SetNetworkTimeCommand setNetworkTimeCommand = new SetNetworkTimeCommand();
            setNetworkTimeCommand.setData(data);
            // A failed decode falls through to onVerifyFail; both decoded branches return before
            // reaching it.
            if (setNetworkTimeCommand.decode()) {
                // Example: with pendingCommand 151 and status 1, the timer restarts and message
                // 151 goes to the handler. Any code other than 148, 151, 154 or 157 posts nothing.
                if (status == 1) {
                    restartTimer();
                    switch (this.activity.pendingCommand) {
                        case 148:
                            this.activity.handler.sendEmptyMessage(148);
                            return;
                        case 151:
                            this.activity.handler.sendEmptyMessage(151);
                            return;
                        case 154:
                            this.activity.handler.sendEmptyMessage(154);
                            return;
                        case 157:
                            this.activity.handler.sendEmptyMessage(157);
                            return;
                        default:
                            return;
                    }
                } else {
                    cancelTimer();
                    this.activity.handler.obtainMessage(5, setNetworkTimeCommand).sendToTarget();
                    return;
                }
            }
            onVerifyFail();
        } else if (9 == opCode) {
            switch (this.activity.pendingCommand) {
                case 148:
                    cancelTimer();
                    if (status == 1) {
                        // flip the switch back without triggering its listener
                        this.activity.humanMoveSwitch.setOnCheckedChangeListener(null);
                        if (this.activity.humanMoveSwitch.isChecked()) {
                            this.activity.humanMoveSwitch.setChecked(false);
                        } else {
                            this.activity.humanMoveSwitch.setChecked(true);
                        }
                        // The activity is put back as the listener, so later taps by the user
                        // reach it again.
                        this.activity.humanMoveSwitch.setOnCheckedChangeListener(this.activity);
                        // The reply command goes with the message as its object.
                        this.activity.handler.obtainMessage(149, baseCommand).sendToTarget();
                        return;
                    }
                    this.activity.handler.obtainMessage(150, baseCommand).sendToTarget();
                    return;
                case 151:
                    cancelTimer();
                    if (status == 1) {
                        this.activity.handler.obtainMessage(152, baseCommand).sendToTarget();
                        return;
                    } else {
                        this.activity.handler.obtainMessage(153, baseCommand).sendToTarget();
                        return;
                    }
                case 154:
                    cancelTimer();
                    if (status == 1) {
                        this.activity.handler.obtainMessage(155, baseCommand).sendToTarget();
                        return;
                    } else {
                        this.activity.handler.obtainMessage(156, baseCommand).sendToTarget();
                        return;
                    }
                case 157:
                    cancelTimer();
                    if (status == 1) {
                        // flip the switch back without triggering its listener
                        this.activity.humanMovePushSoundSwitch.setOnCheckedChangeListener(null);
                        if (this.activity.humanMovePushSoundSwitch.isChecked()) {
                            this.activity.humanMovePushSoundSwitch.setChecked(false);
                        } else {
                            this.activity.humanMovePushSoundSwitch.setChecked(true);
                        }
                        // As with 148, the activity is restored as the listener before the success
                        // message is posted.
                        this.activity.humanMovePushSoundSwitch.setOnCheckedChangeListener(this.activity);
                        this.activity.handler.obtainMessage(158, baseCommand).sendToTarget();
                        return;
                    }
                    this.activity.handler.obtainMessage(159, baseCommand).sendToTarget();
                    return;
                default:
                    return;
            }
        }
    }
}
