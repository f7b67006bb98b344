/*
 * Routes BLE replies from the lock to the settings screen's message handler, keyed on the reply's
 * opcode and on the activity's pendingCommand. An opcode 2 reply is first decoded as a
 * SetNetworkTimeCommand. With status 1 the timeout is restarted and the pending command number is
 * posted as an empty message; with any other status the timer is cancelled and message 5 carries
 * the decoded command. An opcode 9 reply cancels the timer and posts one of a per-command message
 * pair, with the reply attached. Both status-1 opcode 2 dispatch and all opcode 9 dispatch only
 * act when pendingCommand holds one of their listed values.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;

class DeviceResponseHandler extends AbsBleCallback {

    final LockSettingActivity activity;

    /**
     * The activity supplies pendingCommand, messageHandler and the four mode switches.
     * baseActivity and timer go to AbsBleCallback, which provides the restartTimer and cancelTimer
     * calls used below.
     */
    DeviceResponseHandler(LockSettingActivity activity, BaseActivity baseActivity, TimeoutTimer timer) {
        super(baseActivity, timer);
        this.activity = activity;
    }

    @Override
    public void handleCommand(BaseCommand result) {

        // opCode picks the branch, data feeds the network-time decode, and status decides between
        // the two messages each case can send.
        int opCode = result.getOpCode();
        int[] data = result.getData();
        int resultCode = result.getStatus();

        if (opCode == 2) {

            // The raw payload is wrapped in a SetNetworkTimeCommand so that decode() can validate
            // it. When decode returns false, onVerifyFail is called and the method returns before
            // any message reaches the activity.
            SetNetworkTimeCommand command = new SetNetworkTimeCommand();
            command.setData(data);
            if (!command.decode()) {

                onVerifyFail();
                return;
            }

            if (resultCode == 1) {

                // Restarting instead of cancelling keeps a timeout armed while the opcode 9 reply
                // is awaited; each listed opcode 9 case cancels it.
                restartTimer();

                // The posted message's what equals the pending command number, so 72 posts 72. A
                // pendingCommand not listed here posts nothing, even though the timer was already
                // restarted above.
                switch (activity.pendingCommand) {

                    case 72:

                        activity.messageHandler.sendEmptyMessage(72);
                        break;
                    case 84:

                        activity.messageHandler.sendEmptyMessage(84);
                        break;
                    case 87:

                        activity.messageHandler.sendEmptyMessage(87);
                        break;
                    case 95:

                        activity.messageHandler.sendEmptyMessage(95);
                        break;
                    case 109:

                        activity.messageHandler.sendEmptyMessage(109);
                        break;
                    case 133:

                        activity.messageHandler.sendEmptyMessage(133);
                        break;
                    case 139:

                        activity.messageHandler.sendEmptyMessage(139);
                        break;
                    case 142:

                        activity.messageHandler.sendEmptyMessage(142);
                        break;
                }

            } else {

                // 收到错误回复, 取消定时器
                cancelTimer();

                // The decoded command travels as the message object, so the handler can inspect
                // the error reply.
                activity.messageHandler.obtainMessage(5, command).sendToTarget();
            }

        } else if (opCode == 9) {

            // Each case cancels the timer first, because this reply closes the exchange, then
            // posts one of two messages with the whole reply attached. For example, pendingCommand
            // 72 posts 73 on status 1 and 74 on any other status.
            switch (activity.pendingCommand) {

                case 72:

                    cancelTimer();

                    if (resultCode == 1) {

                        activity.messageHandler.obtainMessage(73, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(74, result).sendToTarget();
                    }
                    break;

                case 84:

                    cancelTimer();

                    if (resultCode == 1) {

                        // 切换开关状态, 期间不触发监听
                        activity.officeModeSwitch.setOnCheckedChangeListener(null);

                        // The switch is flipped to the opposite of its current state, so the UI
                        // mirrors the change the lock accepted. Because the listener was detached
                        // just above, this setChecked does not reach the activity's
                        // onCheckedChanged.
                        if (activity.officeModeSwitch.isChecked()) {
                            activity.officeModeSwitch.setChecked(false);
                        } else {
                            activity.officeModeSwitch.setChecked(true);
                        }

                        // Reattaching the activity restores handling of user taps; leaving it off
                        // would make later toggles of this switch do nothing.
                        activity.officeModeSwitch.setOnCheckedChangeListener(activity);

                        // Message 85 is posted only after the switch already shows the new state.
                        activity.messageHandler.obtainMessage(85, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(86, result).sendToTarget();
                    }
                    break;

                case 87:

                    cancelTimer();

                    if (resultCode == 1) {

                        activity.messageHandler.obtainMessage(62, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(63, result).sendToTarget();
                    }
                    break;

                case 95:

                    cancelTimer();

                    if (resultCode == 1) {

                        activity.messageHandler.obtainMessage(96, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(97, result).sendToTarget();
                    }
                    break;

                case 109:

                    cancelTimer();

                    if (resultCode == 1) {

                        // The same detach, flip and reattach sequence as office mode, applied to
                        // sensorSwitch before 110 is posted.
                        activity.sensorSwitch.setOnCheckedChangeListener(null);

                        if (activity.sensorSwitch.isChecked()) {
                            activity.sensorSwitch.setChecked(false);
                        } else {
                            activity.sensorSwitch.setChecked(true);
                        }

                        activity.sensorSwitch.setOnCheckedChangeListener(activity);

                        activity.messageHandler.obtainMessage(110, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(111, result).sendToTarget();
                    }
                    break;

                // 112 is handled only in this switch; the opcode 2 switch above has no case for
                // it.
                case 112:

                    cancelTimer();

                    if (resultCode == 1) {

                        activity.messageHandler.obtainMessage(113, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(114, result).sendToTarget();
                    }
                    break;

                case 133:

                    cancelTimer();

                    if (resultCode == 1) {

                        // Detach, flip and reattach again, this time for doubleCheckSwitch, before
                        // message 134.
                        activity.doubleCheckSwitch.setOnCheckedChangeListener(null);

                        if (activity.doubleCheckSwitch.isChecked()) {
                            activity.doubleCheckSwitch.setChecked(false);
                        } else {
                            activity.doubleCheckSwitch.setChecked(true);
                        }

                        activity.doubleCheckSwitch.setOnCheckedChangeListener(activity);

                        activity.messageHandler.obtainMessage(134, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(135, result).sendToTarget();
                    }
                    break;

                case 139:

                    cancelTimer();

                    if (resultCode == 1) {

                        activity.messageHandler.obtainMessage(140, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(141, result).sendToTarget();
                    }
                    break;

                case 142:

                    cancelTimer();

                    if (resultCode == 1) {

                        // The same sequence for familyModeSwitch. Message 143 follows once the
                        // switch shows its toggled state.
                        activity.familyModeSwitch.setOnCheckedChangeListener(null);

                        if (activity.familyModeSwitch.isChecked()) {
                            activity.familyModeSwitch.setChecked(false);
                        } else {
                            activity.familyModeSwitch.setChecked(true);
                        }

                        activity.familyModeSwitch.setOnCheckedChangeListener(activity);

                        activity.messageHandler.obtainMessage(143, result).sendToTarget();
                    } else {

                        activity.messageHandler.obtainMessage(144, result).sendToTarget();
                    }
                    break;
            }
        }
    }
}
