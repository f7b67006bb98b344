/*
 * Routes lock replies on the fingerprint list screen to its handler. The activity's pendingAction
 * field chooses both the message codes and the command class, and it is read when each reply
 * arrives, so it has to hold the intended action by then. A time reply with status 1 posts 34 for
 * action 1 or 46 for action 2, and a failed status posts 5 with the command. A fingerprint reply
 * posts 35 or 36 for action 1, or 47 or 48 for action 2.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.FingerprintCommand;
import com.bravitor.c01.c.command.SetFingerprintCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * Lock reply handler for the manager screen. activity.pendingAction picks the path: 1 decodes
 * FingerprintCommand, 2 decodes SetFingerprintCommand.
 */
class FingerprintManagerBleCallback extends AbsBleCallback {

    private final FingerprintManagerActivity activity;

    FingerprintManagerBleCallback(FingerprintManagerActivity activity,
                                  BaseActivity bleActivity) {
        super(bleActivity);
        this.activity = activity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command == null) {
            return;
        }

        int opCode = command.getOpCode();
        int[] result = command.getData();
        SetNetworkTimeCommand cmd0;
        FingerprintCommand cmd1;
        SetFingerprintCommand cmd2;
        switch (opCode) {
            case 2:
                cmd0 = new SetNetworkTimeCommand();
                cmd0.setData(result);
                boolean success0 = cmd0.decode();
                if (!success0) {
                    onVerifyFail();
                    return;
                }
                if (cmd0.getStatus() == 1) {
                    // With status 1 and a pendingAction other than 1 or 2, nothing is posted.
                    if (activity.pendingAction == 1) {
                        activity.handler.sendEmptyMessage(34);
                    } else if (activity.pendingAction == 2) {
                        activity.handler.sendEmptyMessage(46);
                    }
                } else {
                    activity.handler.obtainMessage(5, cmd0).sendToTarget();
                }
                break;
            case 5:
                // For opcode 5 with a pendingAction of neither 1 nor 2, the reply is not decoded
                // and nothing is posted.
                if (activity.pendingAction == 1) {
                    cmd1 = new FingerprintCommand();
                    cmd1.setData(result);
                    boolean success1 = cmd1.decode();
                    if (!success1) {
                        onVerifyFail();
                        return;
                    }
                    // For action 1, status 1 posts 35 and leaves the timer and dialog running.
                    // Only a failed status cancels them before posting 36.
                    if (cmd1.getStatus() == 1) {
                        activity.handler.obtainMessage(35, cmd1).sendToTarget();
                    } else {
                        cancelTimer();
                        activity.dismissLoadingDialog();
                        activity.handler.obtainMessage(36, cmd1).sendToTarget();
                    }
                } else if (activity.pendingAction == 2) {
                    cmd2 = new SetFingerprintCommand();
                    cmd2.setData(result);
                    boolean success2 = cmd2.decode();
                    if (!success2) {
                        onVerifyFail();
                        return;
                    }
                    // For action 2, the timer and dialog are stopped on either status, as in the
                    // detail screen's callback.
                    cancelTimer();
                    activity.dismissLoadingDialog();

                    if (cmd2.getStatus() == 1) {
                        activity.handler.obtainMessage(47, cmd2).sendToTarget();
                    } else {
                        activity.handler.obtainMessage(48, cmd2).sendToTarget();
                    }
                }
                break;
        }

    }
}
