/*
 * Decodes Bluetooth replies for a TimesPasswordFragment and forwards the outcome to its
 * passwordHandler as messages. A time-sync reply (op code 2) sends 11 on status 1 and otherwise 5
 * with the command. A set-password reply (op code 4) stops the timer, closes the progress dialog,
 * then sends 12 on status 1 or 13 otherwise, both with the command. A reply that fails to decode
 * goes to onVerifyFail, and a null command or any other op code is ignored.
 */
package com.bravitor.c01.aging.password;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.ui.base.BaseFragment;

class PasswordDeviceCallback extends AbsBleCallback {
    final TimesPasswordFragment fragment;

    PasswordDeviceCallback(TimesPasswordFragment passwordManageFragment, BaseFragment baseFragment) {
        super(baseFragment);
        this.fragment = passwordManageFragment;
    }

    @Override
    public void handleCommand(BaseCommand baseCommand) {
        if (baseCommand != null) {
            int opCode = baseCommand.getOpCode();
            int[] data = baseCommand.getData();
            switch (opCode) {
                case 2: {
                    SetNetworkTimeCommand sc = new SetNetworkTimeCommand();
                    sc.setData(data);
                    if (sc.decode()) {
                        // Status 1 means success here; any other status sends the decoded command
                        // itself so the handler can inspect it.
                        if (sc.getStatus() == 1) {
                            this.fragment.passwordHandler.sendEmptyMessage(11);
                            return;
                        } else {
                            this.fragment.passwordHandler.obtainMessage(5, sc).sendToTarget();
                            return;
                        }
                    } else {
                        onVerifyFail();
                        return;
                    }
                }
                case 4: {
                    SetPasswordCommand spc = new SetPasswordCommand();
                    spc.setData(data);
                    if (spc.decode()) {
                        // The timer is cancelled only after a set-password reply decodes, and the
                        // time-sync branch never cancels it.
                        cancelTimer();
                        fragment.dismissProgressDialog();
                        if (spc.getStatus() == 1) {
                            this.fragment.passwordHandler.obtainMessage(12, spc).sendToTarget();
                        } else {
                            this.fragment.passwordHandler.obtainMessage(13, spc).sendToTarget();
                        }
                    } else {
                        onVerifyFail();
                    }
                    return;
                }
            }
        }
    }
}
