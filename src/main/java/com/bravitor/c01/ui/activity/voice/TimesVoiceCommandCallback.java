/*
 * Turns BLE replies for TimesVoiceContentActivity into messages on that activity's handler. Only
 * opcodes 2 and 13 are handled. The reply's raw data is loaded into a new SetNetworkTimeCommand or
 * SettingsCommand and decoded, and a failed decode calls the inherited onVerifyFail and returns
 * without posting anything. After a good decode, status 1 posts an empty message (98 for opcode 2,
 * 99 for opcode 13), and any other status posts message 5 or 100 with a command attached as obj.
 * Null commands and all other opcodes are ignored.
 */
package com.bravitor.c01.ui.activity.voice;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SettingsCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class TimesVoiceCommandCallback extends AbsBleCallback {

    final TimesVoiceContentActivity activity;

    TimesVoiceCommandCallback(TimesVoiceContentActivity activity, BaseActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command != null) {
            int opcode = command.getOpCode();
            int[] data = command.getData();
            switch (opcode) {
                case 2:
                    SetNetworkTimeCommand setTimeCommand = new SetNetworkTimeCommand();
                    setTimeCommand.setData(data);
                    // decode returns whether the data parsed, and getStatus is read only after it
                    // returns true.
                    boolean valid = setTimeCommand.decode();
                    if (!valid) {
                        onVerifyFail();
                        return;
                    }
                    if (setTimeCommand.getStatus() == 1) {
                        activity.handler.sendEmptyMessage(98);
                    } else {
                        // obj is the decoded SetNetworkTimeCommand, so its status travels with the
                        // message.
                        activity.handler.obtainMessage(5, setTimeCommand)
                                .sendToTarget();
                    }
                    break;
                case 13:
                    SettingsCommand interactiveCommand = new SettingsCommand();
                    interactiveCommand.setData(data);
                    boolean validInteractive = interactiveCommand.decode();
                    if (!validInteractive) {
                        onVerifyFail();
                        return;
                    }
                    if (interactiveCommand.getStatus() == 1) {
                        activity.handler.sendEmptyMessage(99);
                    } else {
                        // Here obj is the decoded SettingsCommand.
                        activity.handler.obtainMessage(100, interactiveCommand)
                                .sendToTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
