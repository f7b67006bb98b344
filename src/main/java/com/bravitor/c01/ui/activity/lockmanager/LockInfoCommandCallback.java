/*
 * Decodes BLE command replies for the lock info screen and turns them into messages on the
 * activity's handler. handleCommand picks a decoder by opcode. For opcode 2 it reads the
 * activity's syncState to choose between a time-setting reply and a network reply, and opcode 10
 * goes to the device info decoder. Each decoded command's status picks a success or failure
 * message code, and a decode failure goes to onVerifyFail instead. After a decoded network reply,
 * syncState is written back to -1, so the next opcode-2 reply is read as a time reply unless the
 * activity sets 2 again.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.DeviceInfoCommand;
import com.bravitor.c01.c.command.NetworkCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class LockInfoCommandCallback extends AbsBleCallback {

    final LockInfoActivity activity;

    LockInfoCommandCallback(LockInfoActivity activity, BaseActivity parent) {super(parent);this.activity = activity;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        // A null command is dropped with no message and no failure callback.
        if (command == null) {
            return;
        }
        final int opCode = command.getOpCode();
        final int[] data = command.getData();
        switch (opCode) {
            case 2:
                // Only syncState 2 selects the network decoder; any other value, including the -1
                // written below, selects the time decoder.
                if (activity.syncState != 2) {
                    SetNetworkTimeCommand timeCmd = new SetNetworkTimeCommand();
                    timeCmd.setData(data);
                    if (!timeCmd.decode()) {
                        // 解析错误，放弃
                        onVerifyFail();
                        return;
                    }

                    if (timeCmd.getStatus() == 1) {
                        // 设置成功
                        activity.handler.sendEmptyMessage(4);
                    } else {
                        // 设置失败
                        activity.handler.sendEmptyMessage(5);
                    }
                } else {
                    // 查询网络
                    NetworkCommand networkCmd = new NetworkCommand();
                    networkCmd.setData(data);
                    if (!networkCmd.decode()) {
                        onVerifyFail();
                        break;
                    }

                    // The reset comes only after a successful decode, so a network reply that
                    // fails to decode leaves syncState at 2, and the next opcode-2 reply is again
                    // treated as a network reply.
                    activity.syncState = -1;
                    // Both outcomes pass the decoded NetworkCommand as the message object so the
                    // handler can read its fields.
                    if (networkCmd.getStatus() == 1) {
                        // 查询成功
                        activity.handler.obtainMessage(82, networkCmd).sendToTarget();
                    } else {
                        // 查询失败
                        activity.handler.obtainMessage(83, networkCmd).sendToTarget();
                    }
                }
                break;
            case 10:
                // 获取设备信息
                DeviceInfoCommand infoCommand = new DeviceInfoCommand();
                infoCommand.setData(data);
                if (!infoCommand.decode()) {
                    // 解析数据错误，放弃
                    onVerifyFail();
                    return;
                }

                // The timer is cancelled only after a successful decode; on decode failure this
                // branch leaves the timer to onVerifyFail.
                cancelTimer();
                if (infoCommand.getStatus() == 1) {
                    // 查询成功
                    activity.handler.obtainMessage(41, infoCommand).sendToTarget();
                }else {
                    activity.handler.obtainMessage(42, infoCommand).sendToTarget();
                }
                break;
            // Other opcodes are ignored without any callback.
            default:
                break;
        }
    }

}
