/*
 * Decodes the lock's BLE replies for the card manager screen and turns them into messages on the
 * activity's handler. Only opcodes 2 and 6 are acted on; a null command or any other opcode is
 * ignored. The activity's pendingAction picks the path: with 1, a time reply leads to message 37
 * and an NFC reply to 38 or 39; with 2, they lead to 49 and then 50 or 51. A reply that fails to
 * decode calls onVerifyFail.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.NfcCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class CardManagerResponseHandler extends AbsBleCallback {
    final CardManagerActivity activity;

    CardManagerResponseHandler(CardManagerActivity cardManagerActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = cardManagerActivity;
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
                        // A status other than 1 sends the decoded time command as message 5
                        // whatever pendingAction is. With status 1, the follow-up depends on
                        // pendingAction, and any value other than 1 or 2 sends nothing.
                        if (netTimeCommand.getStatus() != 1) {
                            this.activity.handler.obtainMessage(5, netTimeCommand).sendToTarget();
                            return;
                        } else if (this.activity.pendingAction == 1) {
                            this.activity.handler.sendEmptyMessage(37);
                            return;
                        } else if (this.activity.pendingAction == 2) {
                            this.activity.handler.sendEmptyMessage(49);
                            return;
                        } else {
                            return;
                        }
                    }
                    onVerifyFail();
                    return;
                case 6:
                    // With pendingAction 1 the reply is read as an NfcCommand. Status 1 sends
                    // message 38 and leaves the timer and loading dialog running.
                    if (this.activity.pendingAction == 1) {
                        NfcCommand setNfcCommand = new NfcCommand();
                        setNfcCommand.setData(originalData);
                        if (setNfcCommand.decode()) {
                            if (setNfcCommand.getStatus() == 1) {
                                this.activity.handler.obtainMessage(38, setNfcCommand).sendToTarget();
                                return;
                            }
                            // Any other status ends the wait: the timer is cancelled and the
                            // loading dialog closed before message 39 carries the command.
                            cancelTimer();
                            this.activity.dismissLoadingDialog();
                            this.activity.handler.obtainMessage(39, setNfcCommand).sendToTarget();
                            return;
                        }
                        onVerifyFail();
                        return;
                    } else if (this.activity.pendingAction == 2) {
                        SetNFCCommand cmd = new SetNFCCommand();
                        cmd.setData(originalData);
                        if (cmd.decode()) {
                            cancelTimer();
                            this.activity.dismissLoadingDialog();
                            if (cmd.getStatus() == 1) {
                                this.activity.handler.obtainMessage(50, cmd).sendToTarget();
                                return;
                            } else {
                                this.activity.handler.obtainMessage(51, cmd).sendToTarget();
                                return;
                            }
                        } else {
                            onVerifyFail();
                            return;
                        }
                    } else {
                        // With no pending action, an opcode 6 reply is dropped without being
                        // decoded.
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
