/*
 * Turns lock replies into messages on AgingPasswordFragment2's handler7. Op code 2 (network time)
 * and op code 4 (set password) are decoded into command objects, and the decoded status picks the
 * message id; other op codes are ignored. A reply that fails to decode goes to onVerifyFail and
 * posts nothing. release stops the fragment's timer, drops any connection or scan, and shows a
 * timeout toast.
 */
package com.bravitor.c01.aging.password;

import com.bravitor.c01.R;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.ui.base.BaseFragment;

class PeriodicDeviceCallback extends AbsBleCallback {

    final AgingPasswordFragment2 fragment;

    PeriodicDeviceCallback(AgingPasswordFragment2 fragment, BaseFragment host) {
        super(host);
        this.fragment = fragment;
    }

    @Override
    public void handleCommand(BaseCommand command) {
        if (command == null) return;
        int opCode = command.getOpCode();
        int[] data = command.getData();
        SetNetworkTimeCommand command5;
        SetPasswordCommand command4;
        switch (opCode) {
            case 2:
                // 设置网络时间的应答
                command5 = new SetNetworkTimeCommand();
                command5.setData(data);
                boolean result5 = command5.decode();
                if (!result5) {
                    onVerifyFail();
                    return;
                }
                int status5 = command5.getStatus();
                // Status 1 posts message 9; any other status posts message 5 with the command as
                // obj.
                if (status5 == 1) {
                    fragment.handler7.sendEmptyMessage(9);
                } else {
                    fragment.handler7.obtainMessage(5, command5).sendToTarget();
                }
                break;
            case 4:
                // 设置密码的应答
                command4 = new SetPasswordCommand();
                command4.setData(data);
                boolean result = command4.decode();
                if (!result) {
                    onVerifyFail();
                    return;
                }
                //发送消息给handle处理
                cancelTimer();
                fragment.dismissProgressDialog();
                // Status 1 posts message 12 and any other status posts message 13, both carrying
                // the command in obj so the password id or failure code can be read.
                if (command4.getStatus() == 1) {
                    //添加密码成功
                    fragment.handler7.obtainMessage(12, command4).sendToTarget();
                } else {
                    //添加密码失败
                    fragment.handler7.obtainMessage(13, command4).sendToTarget();
                }
                break;
        }
    }

    @Override
    public void release() {
        // Cancels the fragment's callback timer, disconnects only if connected and stops scanning
        // only if scanning; the timeout toast is shown even when device is null.
        if (fragment.deviceCallback != null) {
            fragment.deviceCallback.cancelTimer();
        }
        if (fragment.device != null) {
            if (fragment.device.isConnected()) {
                fragment.device.disconnectByUser();
            }
            if (fragment.device.isScanning()) {
                fragment.device.stopScan();
            }
        }
        fragment.showToastById(R.string.error_bt_timeout);
    }
}
