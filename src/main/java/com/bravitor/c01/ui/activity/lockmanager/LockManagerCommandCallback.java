/*
 * Handles BLE replies and connection failures for the lock manager screen's open-door action.
 * handleCommand decodes opcode 2 as a time-setting reply and opcode 11 as a UidCommand reply, then
 * posts the outcome to the activity's handler as message 4 or 5, or 53 or 54. The failure
 * callbacks each put the screen back to idle: pairButton is re-enabled with its open-door text,
 * pairTimer is cancelled and the pairingIcon animation is cleared. shouldShowProgress always
 * returns false and checkEnvironment does nothing.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.c01.R;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.UidCommand;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.AesUtils;

class LockManagerCommandCallback extends AbsBleCallback {

    final LockManagerActivity activity;

    /**
     * The TimeoutTimer is handed to the base class constructor along with the parent activity.
     */
    LockManagerCommandCallback(LockManagerActivity activity, BaseActivity parent, TimeoutTimer timer) {super(parent, timer);this.activity = activity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command == null) {
            return;
        }
        final int opCode = command.getOpCode();
        final int[] data = command.getData();
        switch (opCode) {
            case 2:
                SetNetworkTimeCommand timeCmd = new SetNetworkTimeCommand();
                timeCmd.setData(data);
                // On decode failure, onVerifyFail resets the pairing UI and break skips the status
                // check.
                if (!timeCmd.decode()) {
                    // 解析错误，放弃
                    onVerifyFail();
                    break;
                }

                if (timeCmd.getStatus() == 1) {
                    // 设置成功
                    activity.handler.sendEmptyMessage(4);
                } else {
                    // 设置失败
                    activity.handler.obtainMessage(5, timeCmd).sendToTarget();
                }
                break;
            case 11:
                // 停止计时
                cancelTimer();
                // cancelTimer runs before decoding, so a reply that fails to decode has still
                // stopped the timeout before onVerifyFail resets the UI.
                BaseCommand cmd = new UidCommand();
                cmd.setData(data);
                if (!cmd.decode()) {
                    // 解析失败
                    onVerifyFail();
                    break;
                }

                // 停止动画
                activity.pairingIcon.clearAnimation();
                // The icon animation is cleared for both statuses once decode succeeds; on decode
                // failure onVerifyFail clears it instead.
                if (cmd.getStatus() == 1) {
                    // 开门成功
                    activity.handler.sendEmptyMessage(53);
                } else {
                    // 开门失败
                    activity.handler.obtainMessage(54, cmd).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectFail() {
        // Each failure path repeats the same reset so the button can be pressed again; the null
        // check covers a pairTimer never started, and the animation check skips clearing when none
        // is running.
        activity.showToastById(R.string.bxc_connect_fail);
        activity.pairButton.setEnabled(true);
        activity.pairButton.setText(R.string.bxc_open_door);
        if (activity.pairTimer != null) {
            activity.pairTimer.cancel();
        }
        if (activity.pairingIcon.getAnimation() != null) {
            activity.pairingIcon.clearAnimation();
        }
    }

    @Override
    public void onVerifyFail() {
        activity.showToastById(R.string.bxc_pair_fail);
        activity.pairButton.setEnabled(true);
        activity.pairButton.setText(R.string.bxc_open_door);
        if (activity.pairTimer != null) {
            activity.pairTimer.cancel();
        }
        if (activity.pairingIcon.getAnimation() != null) {
            activity.pairingIcon.clearAnimation();
        }
    }

    @Override
    public void resetConnection() {
        // Clears the stored callback key before the UI reset; unlike the other failure paths, this
        // one shows no toast.
        AesUtils.clearCallbackKey();
        activity.pairButton.setEnabled(true);
        activity.pairButton.setText(R.string.bxc_open_door);
        if (activity.pairTimer != null) {
            activity.pairTimer.cancel();
        }
        if (activity.pairingIcon.getAnimation() != null) {
            activity.pairingIcon.clearAnimation();
        }
    }

    @Override
    public void onBusyFail() {
        // A busy failure shows the same pair-fail text as onVerifyFail.
        activity.showToastById(R.string.bxc_pair_fail);
        activity.pairButton.setEnabled(true);
        activity.pairButton.setText(R.string.bxc_open_door);
        if (activity.pairTimer != null) {
            activity.pairTimer.cancel();
        }
        if (activity.pairingIcon.getAnimation() != null) {
            activity.pairingIcon.clearAnimation();
        }
    }

    @Override
    public boolean shouldShowProgress() {
        return false;
    }

    /**
     * Overridden to do nothing, so the base check is not run.
     */
    @Override
    public void checkEnvironment() {
    }

}
