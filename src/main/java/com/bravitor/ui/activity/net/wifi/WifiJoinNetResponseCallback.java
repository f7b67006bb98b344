/*
 * Handles command replies from the Bluetooth device during Wi-Fi joining and resolves each one
 * into a message to the activity's handler or a direct UI action. Only opcodes 2 and 22 are
 * handled; each is decoded into its own command type, and a decode failure goes to onVerifyFail.
 * The timer given to the base class is restarted while replies keep coming, cancelled on a failed
 * time reply, and its timeout shows a failed connection result.
 */
package com.bravitor.ui.activity.net.wifi;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetStatusCommand;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class WifiJoinNetResponseCallback extends AbsBleCallback {
    final WifiJoinNetActivity activity;

    WifiJoinNetResponseCallback(WifiJoinNetActivity activity, BaseActivity baseActivity, TimeoutTimer timer) {
        super(baseActivity, timer);
        this.activity = activity;
    }

    @Override
    public void checkEnvironment() {
        super.checkEnvironment();
        // Each environment check restarts the timer, so the timeout counts from the latest check.
        this.restartTimer();
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command != null) {
            int opCode = command.getOpCode();
            int[] data = command.getData();
            command.getStatus();
            // Any opcode other than 2 or 22 is ignored without touching the timer.
            switch (opCode) {
                case 2: {
                    SetNetworkTimeCommand timeCommand = new SetNetworkTimeCommand();
                    timeCommand.setData(command.getData());
                    // A raw reply that fails to decode goes to onVerifyFail, and nothing else
                    // runs.
                    if (timeCommand.decode()) {
                        // A status of 1 keeps the exchange going: the timer restarts and handler
                        // message 4 is sent.
                        if (timeCommand.getStatus() == 1) {
                            this.restartTimer();
                            this.activity.handler.sendEmptyMessage(4);
                        } else {
                            // On any other status, the timer is cancelled and the device is
                            // disconnected before the result is read, so no further replies are
                            // expected.
                            this.cancelTimer();

                            BaseApplication.getDevice().disconnect();
                            int result = timeCommand.getResult();
                            // Results 2 and 3 clear the lock's SSID and post it in a
                            // FifthLockHolder; any other result shows the error text that
                            // LoginCommand maps for it.
                            if ((result == 2) || (result == 3)) {
                                this.activity.lock.setSsid(null);
                                EventBus.getDefault().post(new FifthLockHolder(this.activity.lock));
                            } else {
                                this.activity.showToast(LoginCommand.getErrorRes(result));

                            }
                        }
                    } else {
                        this.onVerifyFail();
                        return;
                    }

                    return;
                }

                case 22: {

                    SetStatusCommand statusCommand = new SetStatusCommand();
                    statusCommand.setData(data);
                    if (statusCommand.decode()) {
                        if (statusCommand.getStatus() == 1) {
                            // The waiting flag is cleared on both status branches, so any decoded
                            // reply ends the wait.
                            this.activity.isWaitingResponse = false;
                            // Response codes map to handler messages: 0→118, 1→119, 2→120, 3→136,
                            // -1→121. Any other code sends no message.
                            if (statusCommand.getResponseCode() == 0) {
                                this.activity.handler.sendEmptyMessage(118);
                            } else if (statusCommand.getResponseCode() == 1) {
                                this.activity.handler.sendEmptyMessage(119);
                            } else if (statusCommand.getResponseCode() == 2) {
                                this.activity.handler.sendEmptyMessage(120);
                            } else if (statusCommand.getResponseCode() == 3) {
                                this.activity.handler.sendEmptyMessage(136);
                            } else if (statusCommand.getResponseCode() == -1) {
                                this.activity.handler.sendEmptyMessage(121);
                            }
                        } else {
                            this.activity.isWaitingResponse = false;
                            // A status other than 1 sends message 117 with the decoded command
                            // attached, so the handler can read its fields.
                            this.activity.handler.obtainMessage(117, statusCommand).sendToTarget();
                        }
                    } else {
                        this.onVerifyFail();
                        return;
                    }

                    return;
                }

            }
        }
    }

    @Override
    public void onTimeout() {
        this.activity.showConnectResult(false, 100);
    }
}
