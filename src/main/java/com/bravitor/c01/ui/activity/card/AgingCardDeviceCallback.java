/*
 * Turns decoded BLE replies into messages on the aging-card screen's handler. It restarts the
 * inherited timer on a network-time reply and cancels it on an NFC reply. A reply that fails to
 * decode goes to onVerifyFail.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.ble.AbsBleCallback;

class AgingCardDeviceCallback extends AbsBleCallback {

    final AgingCardContentActivity agingActivity;

    AgingCardDeviceCallback(AgingCardContentActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.agingActivity = activity;
    }

    @Override
    public void handleCommand(BaseCommand cmd) {
        if (null != cmd) {
            int opCode = cmd.getOpCode();
            int[] data = cmd.getData();
            switch (opCode) {
                case 2: { // Set network time response
                    // The timer restarts before decoding, so a fresh timeout window opens whether
                    // or not this reply decodes.
                    restartTimer();
                    SetNetworkTimeCommand d = new SetNetworkTimeCommand();
                    d.setData(data);
                    if (d.decode()) {
                        int status = d.getStatus();
                        // Status 1 sends the empty message 49; any other status sends 5 with the
                        // decoded command attached so the handler can read it.
                        if (status == 1) {
                            agingActivity.handler.sendEmptyMessage(49);
                        } else {
                            agingActivity.handler.obtainMessage(5, d).sendToTarget();
                        }
                    } else {
                        onVerifyFail();
                    }
                }
                break;
                case 6: // Set NFC response
                    SetNFCCommand nfcD = new SetNFCCommand();
                    nfcD.setData(data);
                    if (nfcD.decode()) {
                        // Any decoded NFC reply stops the timer; status 1 then posts 50 and any
                        // other status posts 51, both with the command attached.
                        cancelTimer();
                        if (nfcD.getStatus() == 1) {
                            agingActivity.handler.obtainMessage(50, nfcD).sendToTarget();
                        } else {
                            agingActivity.handler.obtainMessage(51, nfcD).sendToTarget();
                        }
                    } else {
                        onVerifyFail();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
