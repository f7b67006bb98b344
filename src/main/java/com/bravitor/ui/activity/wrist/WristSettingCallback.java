/*
 * Turns wrist replies on the wrist settings screen into messages for the activity's handler, using
 * the same fixed codes as operationType 2 in the permission callback. A successful set-time reply
 * sends 49, and a set-time reply with another status sends 5 carrying the command. NFC success
 * sends 50 and NFC failure sends 51. Replies that fail to decode go to onVerifyFail, and any
 * opcode other than 2 or 6 is ignored.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Message;

import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.ble.AbsBleCallback;

class WristSettingCallback extends AbsBleCallback {
    final WristSettingActivity settingActivity;

    WristSettingCallback(WristSettingActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.settingActivity = activity;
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
                    // Decoding is checked before the status, so a malformed reply never reaches
                    // the handler.
                    if (setTimeCommand.decode()) {
                        if (setTimeCommand.getStatus() == 1) {
                            this.settingActivity.handler.sendEmptyMessage(49);
                        } else {
                            message = this.settingActivity.handler.obtainMessage(5, setTimeCommand);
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
                        // The timer is cancelled once a decodable NFC reply arrives, so the
                        // timeout cannot fire for a finished exchange. The set-time branch leaves
                        // the timer running.
                        cancelTimer();
                        if (setNFCCommand.getStatus() == 1) {
                            this.settingActivity.handler.obtainMessage(50, setNFCCommand).sendToTarget();
                        } else {
                            this.settingActivity.handler.obtainMessage(51, setNFCCommand).sendToTarget();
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
}
