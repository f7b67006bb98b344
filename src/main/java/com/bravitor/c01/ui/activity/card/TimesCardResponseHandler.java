/*
 * Decodes the lock's BLE replies for the times-card screen and posts the outcome to the activity's
 * resultHandler. A time reply (opcode 2) with status 1 sends message 49; any other status sends 5
 * with the command. An NFC reply (opcode 6) cancels the timer, then sends 50 on status 1 or 51
 * otherwise. Null commands and other opcodes are ignored, and a reply that fails to decode calls
 * onVerifyFail.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class TimesCardResponseHandler extends AbsBleCallback {
    final TimesCardContentActivity activity;

    TimesCardResponseHandler(TimesCardContentActivity timesCardContentActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = timesCardContentActivity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command != null) {
            int opCode = command.getOpCode();
            int[] originalData = command.getData();
            switch (opCode) {
                case 2:
                    SetNetworkTimeCommand netTimeCommand = new SetNetworkTimeCommand();
                    netTimeCommand.setData(originalData);
                    if (netTimeCommand.decode()) {
                        if (netTimeCommand.getStatus() == 1) {
                            this.activity.resultHandler.sendEmptyMessage(49);
                            return;
                        } else {
                            this.activity.resultHandler.obtainMessage(5, netTimeCommand).sendToTarget();
                            return;
                        }
                    }
                    onVerifyFail();
                    return;
                case 6:
                    // No pendingAction is consulted here: every opcode 6 reply is read as a
                    // SetNFCCommand.
                    SetNFCCommand cmd = new SetNFCCommand();
                    cmd.setData(originalData);
                    if (!cmd.decode()) {
                        onVerifyFail();
                        return;
                    } else {
                        // The timer is cancelled only after a successful decode, so a reply that
                        // fails to decode leaves it running.
                        cancelTimer();
                        if (cmd.getStatus() == 1) {
                            this.activity.resultHandler.obtainMessage(50, cmd).sendToTarget();
                            return;
                        } else {
                            this.activity.resultHandler.obtainMessage(51, cmd).sendToTarget();
                            return;
                        }
                    }
                default:
                    return;
            }
        }
    }
}
