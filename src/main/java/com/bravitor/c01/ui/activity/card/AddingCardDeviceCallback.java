/*
 * Handles BLE replies and link events for the card-adding screen. handleCommand decodes the NFC
 * reply (opcode 6) and the network-time reply (opcode 2) and posts message codes to the activity's
 * handler. The failure callbacks show a failed result instead. Verify errors and timeouts also
 * drop the link. The inherited timer is started in checkEnvironment and cancelled once an NFC
 * reply decodes or verification fails.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.ble.AbsBleCallback;

import drarolin.com.bravitor.R;

class AddingCardDeviceCallback extends AbsBleCallback {

    final AddingCardActivity addingActivity;

    AddingCardDeviceCallback(AddingCardActivity addingActivity, BaseActivity cardActivity, TimeoutTimer timer) {
        super(cardActivity, timer);
        this.addingActivity = addingActivity;
    }

    @Override
    public void handleCommand(BaseCommand cmd) {
        if (null != cmd) {
            int opCode = cmd.getOpCode();
            int[] data = cmd.getData();
            switch (opCode) {
                case 6: // Set NFC response
                    SetNFCCommand nfcD = new SetNFCCommand();
                    nfcD.setData(data);
                    if (nfcD.decode()) {
                        // Any decoded NFC reply stops the timer before the outcome is posted;
                        // status 1 posts 29 with the command, any other status posts 30.
                        cancelTimer();
                        if (nfcD.getStatus() == 1) {
                            addingActivity.handler.obtainMessage(29, nfcD).sendToTarget();
                        } else {
                            addingActivity.handler.obtainMessage(30, nfcD).sendToTarget();
                        }
                    } else {
                        onVerifyFail();
                    }
                    break;
                // Unlike the NFC branch, the timer keeps running here; status 1 posts the empty
                // message 26, and any other status posts 5 carrying the decoded command for the
                // handler to read.
                case 2: { // Set network time response
                    SetNetworkTimeCommand d = new SetNetworkTimeCommand();
                    d.setData(data);
                    if (d.decode()) {
                        int status = d.getStatus();
                        if (status == 1) {
                            addingActivity.handler.sendEmptyMessage(26);
                        } else {
                            addingActivity.handler.obtainMessage(5, d).sendToTarget();
                        }
                    } else {
                        onVerifyFail();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void checkEnvironment() {
        if (!NetworkUtils.isNetworkAvailable()) {
            addingActivity.showNoNetwork();
            addingActivity.finish();
        } else {
            startCountdown();
            addingActivity.showTimeoutError();
        }
    }

    @Override
    public void onConnectFail() {
        addingActivity.showToastById(R.string.ble_disconnected);
        addingActivity.showResult(false, null);
    }

    @Override
    public void onVerifyFail() {
        addingActivity.showResult(false, activity.getString(R.string.ble_verify_error));
        cancelTimer();
        if (null != addingActivity.bleDevice) {
            addingActivity.bleDevice.disconnectByUser();
        }
    }

    @Override
    public void onBusyFail() {
        addingActivity.showToastById(R.string.ble_disconnected);
        addingActivity.showResult(false, null);
    }

    @Override
    public void onTimeout() {
        addingActivity.showResult(false, activity.getString(R.string.ble_timeout_try));
        if (null != addingActivity.bleDevice) {
            addingActivity.bleDevice.disconnectByUser();
        }
    }

    @Override
    public boolean shouldShowProgress() {
        return false;
    }

    @Override
    public void resetConnection() {

    }
}
