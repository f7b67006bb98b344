/*
 * Decodes Bluetooth replies from the lock and forwards them as handler messages to the swipe
 * adapter. handleCommand switches on the opcode: opcode 2 is parsed as a SetNetworkTimeCommand and
 * opcode 3 as a SetLockCommand. The message code sent depends on adapter.operationType, which is
 * read when the reply arrives. Each operation type owns three consecutive codes: 72–74 for type 1,
 * 75–77 for type 2 and 78–80 for type 3. Replies that fail to decode go to onVerifyFail.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetLockCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class DeviceResponseCallback extends AbsBleCallback {
    final AssignPermisionActivitySwipeAdapter adapter;

    DeviceResponseCallback(AssignPermisionActivitySwipeAdapter adapter, BaseActivity activity) {
        super(activity);
        this.adapter = adapter;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if(command != null) {
            int opcode = command.getOpCode();
            int[] data = command.getData();

            // A null command, or any opcode other than 2 or 3, falls through without sending a
            // message.
            switch (opcode) {
                case 2: {
                    restartTimer();

                    SetNetworkTimeCommand timeCommand = new SetNetworkTimeCommand();
                    timeCommand.setData(data);
                    if (timeCommand.decode()) {
                        // When the time reply has status 1, the first code of the operation's
                        // group is sent, and an operationType outside 1–3 sends nothing. Any other
                        // status sends code 5 with the decoded command as the message object.
                        if (timeCommand.getStatus() == 1) {
                            // the message depends on the pending operation
                            if(adapter.operationType == 1) {
                                adapter.handler.sendEmptyMessage(72);
                            } else if(adapter.operationType == 2) {
                                adapter.handler.sendEmptyMessage(75);
                            } else if(adapter.operationType == 3) {
                                adapter.handler.sendEmptyMessage(78);
                            }
                        } else {
                            adapter.handler.obtainMessage(5, timeCommand).sendToTarget();
                        }
                    } else {
                        onVerifyFail();
                    }
                }
                break;

                case 3: {
                    cancelTimer();

                    SetLockCommand lockCommand = new SetLockCommand();
                    lockCommand.setData(data);
                    if (lockCommand.decode()) {
                        // For a lock reply, status 1 sends the second code of the operation's
                        // group and any other status sends the third, each with the decoded
                        // command attached. For example, operationType 2 with status 1 sends 76,
                        // and with status 0 it sends 77.
                        if(adapter.operationType == 1) {
                            if (lockCommand.getStatus() == 1) {
                                adapter.handler.obtainMessage(73, lockCommand).sendToTarget();
                            } else {
                                adapter.handler.obtainMessage(74, lockCommand).sendToTarget();
                            }
                        } else if(adapter.operationType == 2) {
                            if (lockCommand.getStatus() == 1) {
                                adapter.handler.obtainMessage(76, lockCommand).sendToTarget();
                            } else {
                                adapter.handler.obtainMessage(77, lockCommand).sendToTarget();
                            }
                        } else if(adapter.operationType == 3) {
                            if (lockCommand.getStatus() == 1) {
                                adapter.handler.obtainMessage(79, lockCommand).sendToTarget();
                            } else {
                                adapter.handler.obtainMessage(80, lockCommand).sendToTarget();
                            }
                        }
                    } else {
                        onVerifyFail();
                    }
                }
                break;
            }
        }
    }
}
