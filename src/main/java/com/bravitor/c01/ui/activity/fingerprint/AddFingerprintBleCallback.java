/*
 * Turns lock replies during fingerprint enrolment into messages on the add-fingerprint screen's
 * handler, and turns connection, busy, decryption, verification and timeout failures into a
 * failure result on that screen. handleCommand decodes the reply data by opcode: opcode 2 becomes
 * a SetNetworkTimeCommand and opcode 5 becomes a SetFingerprintCommand. A failed decode ends in
 * onVerifyFail, which cancels the timer and resets the device. The code reads the activity's
 * handler, lock and device fields and drives its result views. checkEnvironment starts the
 * countdown only when a network is available.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.R;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetFingerprintCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.util.VersionUtils;

class AddFingerprintBleCallback extends AbsBleCallback {

    /**
     * Screen whose handler, lock and device fields are read here and whose showResult and toast
     * methods report each outcome.
     */
    private final AddFingerprintActivity activity;

    AddFingerprintBleCallback(AddFingerprintActivity activity,
                              BaseActivity bleActivity,
                              TimeoutTimer timer) {
        super(bleActivity, timer);
        this.activity = activity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command == null) {
            return;
        }
        int opCode = command.getOpCode();
        int[] result = command.getData();
        // Only opcodes 2 and 5 are handled, so a reply with any other opcode posts nothing.
        switch (opCode) {
            case 2:
                SetNetworkTimeCommand cmd0 = new SetNetworkTimeCommand();
                cmd0.setData(result);
                // When decode() returns false, the flow ends through onVerifyFail and no handler
                // message is posted.
                boolean success0 = cmd0.decode();
                if (!success0) {
                    onVerifyFail();
                    return;
                }
                // Status 1 posts empty message 14. Any other status posts message 5 with the
                // decoded command as obj, so the handler can read its fields.
                if (cmd0.getStatus() == 1) {
                    activity.handler.sendEmptyMessage(14);
                } else {
                    activity.handler.obtainMessage(5, cmd0).sendToTarget();
                }
                break;
            case 5:
                SetFingerprintCommand cmd2 = new SetFingerprintCommand();
                cmd2.setData(result);
                boolean success2 = cmd2.decode();
                if (!success2) {
                    onVerifyFail();
                    return;
                }
                // A status other than 1 goes to message 19 with the command, and status 1 is split
                // further by getResult2().
                if (cmd2.getStatus() == 1) {
                    // result code reported by the lock
                    switch (cmd2.getResult2()) {
                        // Result codes outside 0 to 7 match no case and post nothing.
                        case 0:
                            activity.handler.sendEmptyMessage(15);
                            break;
                        case 1:
                            activity.handler.sendEmptyMessage(16);
                            break;
                        case 2:
                            activity.handler.sendEmptyMessage(17);
                            break;
                        case 3:
                            // For case 3 the model is trimmed first, so "E1 " matches "E1". For
                            // E1, C1N and C1, a false result from isVersionLowerOrEqual with that
                            // model's threshold and the lock's sw_ver posts message 18 and
                            // returns. A true result, or any other model, falls through to message
                            // 105. With no lock set, message 18 is posted straight away.
                            if (activity.lock != null) {
                                String model = activity.lock.getModel().trim();
                                if ("E1".equals(model)) {

                                    if (!VersionUtils.isVersionLowerOrEqual("2.2.3", activity.lock.getSw_ver())) {
                                        activity.handler.obtainMessage(18, cmd2).sendToTarget();
                                        return;
                                    }
                                } else if ("C1N".equals(model)) {

                                    if (!VersionUtils.isVersionLowerOrEqual("1.2.3", activity.lock.getSw_ver())) {
                                        activity.handler.obtainMessage(18, cmd2).sendToTarget();
                                        return;
                                    }
                                } else if ("C1".equals(model)) {

                                    if (!VersionUtils.isVersionLowerOrEqual("1.15.0", activity.lock.getSw_ver())) {
                                        activity.handler.obtainMessage(18, cmd2).sendToTarget();
                                        return;
                                    }
                                }
                                activity.handler.sendEmptyMessage(105);
                            } else {
                                activity.handler.obtainMessage(18, cmd2).sendToTarget();
                            }
                            break;
                        // Result 7 posts the same message 18, with the command, as a failed
                        // firmware check in case 3.
                        case 7:
                            activity.handler.obtainMessage(18, cmd2).sendToTarget();
                            break;
                        case 4:
                            activity.handler.sendEmptyMessage(106);
                            break;
                        case 5:
                            activity.handler.sendEmptyMessage(107);
                            break;
                        case 6:
                            activity.handler.sendEmptyMessage(108);
                            break;
                    }
                } else {
                    activity.handler.obtainMessage(19, cmd2).sendToTarget();
                }
                break;
        }
    }

    @Override
    public void checkEnvironment() {
        //检查Network
        if (!NetworkUtils.isNetworkAvailable()) {
            // Without a network the countdown is never started, and the no-network view is shown
            // instead.
            activity.showNoNetwork();
            return;
        }
        //开始倒数
        startCountdown();
    }

    @Override
    public void onDecryptFail() {
        // The decrypt error text is shown before the base class's own onDecryptFail runs.
        activity.showResult(false, activity.getString(R.string.ble_decrypt_error));
        super.onDecryptFail();
    }

    @Override
    public void onVerifyFail() {
        // The countdown is stopped before the failure is shown, and the device is reset only when
        // the activity holds one.
        cancelTimer();
        activity.showResult(false, activity.getString(R.string.ble_verify_error));
        if (activity.device != null) {
            activity.device.reset();
        }
    }

    /**
     * Replaces the base class's resetConnection with a no-op for this screen.
     */
    @Override
    public void resetConnection() {
        //do nothing
    }

    @Override
    public void onConnectFail() {
        // Connection and busy failures show the same toast and a failure result with null message
        // text.
        activity.showToastById(R.string.msg_failed);
        activity.showResult(false, null);
    }

    @Override
    public void onBusyFail() {
        activity.showToastById(R.string.msg_failed);
        activity.showResult(false, null);
    }

    @Override
    public void onTimeout() {
        // Unlike onVerifyFail, this does not call cancelTimer. It shows the timeout text and
        // resets the device if one is set.
        activity.showResult(false, activity.getString(R.string.ble_timeout_try));
        if (activity.device != null) {
            activity.device.reset();
        }
    }

    @Override
    public boolean shouldShowProgress() {
        return false;
    }
}
