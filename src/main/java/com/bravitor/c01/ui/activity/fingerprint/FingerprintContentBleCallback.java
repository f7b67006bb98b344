/*
 * Turns lock replies on the fingerprint detail screen into handler messages. Opcode 2 decodes a
 * SetNetworkTimeCommand and posts 46 on status 1, or 5 with the command otherwise. Opcode 5
 * decodes a SetFingerprintCommand, stops the timer and loading dialog, then posts 47 on status 1
 * or 48 otherwise, both with the command. A decode failure goes to onVerifyFail, and other opcodes
 * are ignored.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetFingerprintCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class FingerprintContentBleCallback extends AbsBleCallback {

    private final FingerprintContentActivity activity;

    FingerprintContentBleCallback(FingerprintContentActivity activity, BaseActivity bleActivity) {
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
        SetFingerprintCommand cmd1;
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
                    activity.handler.sendEmptyMessage(46);
                } else {
                    activity.handler.obtainMessage(5, cmd0).sendToTarget();
                }
                break;
            case 5:
                cmd1 = new SetFingerprintCommand();
                cmd1.setData(result);
                boolean success1 = cmd1.decode();
                if (!success1) {
                    onVerifyFail();
                    return;
                }
                // For opcode 5 the timer and loading dialog are stopped on either status, but only
                // after a successful decode. Opcode 2 leaves them running.
                cancelTimer();
                activity.dismissLoadingDialog();
                if (cmd1.getStatus() == 1) {
                    activity.handler.obtainMessage(47, cmd1).sendToTarget();
                } else {
                    activity.handler.obtainMessage(48, cmd1).sendToTarget();
                }

                break;
        }

    }
}
