/*
 * Handles BLE replies for the video info screen. Opcode 2 restarts the timeout and decodes a
 * time-setting reply, posting message 4 or 5. Opcode 25 cancels the timeout and decodes a
 * VideoInfoCommand, posting 162 or 163 with the command attached. checkEnvironment shows the
 * syncing state instead of running a check, and onTimeout clears the syncing flag after the base
 * handling.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.VideoInfoCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class VideoInfoCommandCallback extends AbsBleCallback {


    final YJVideoInfoActivity activity;

    VideoInfoCommandCallback(YJVideoInfoActivity activity, BaseActivity parent) {super(parent);this.activity = activity;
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
                // 重置超时时间
                restartTimer();
                // The restart comes before decoding, so it takes effect even when decoding then
                // fails.
                SetNetworkTimeCommand timeCmd = new SetNetworkTimeCommand();
                timeCmd.setData(data);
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
            case 25:
                // 停止计时
                cancelTimer();
                // cancelTimer above runs before decoding, so a reply that fails to decode has
                // already stopped the timeout.
                VideoInfoCommand cmd = new VideoInfoCommand();
                cmd.setData(data);
                if (!cmd.decode()) {
                    // 解析失败
                    onVerifyFail();
                    break;
                }

                // Both outcomes send the decoded command so the handler can read its fields.
                if (cmd.getStatus() == 1) {
                    // 获取成功
                    activity.handler.obtainMessage(162, cmd).sendToTarget();
                } else {
                    // 获取失败
                    activity.handler.obtainMessage(163, cmd).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldShowProgress() {
        return false;
    }

    @Override
    public void checkEnvironment() {
        // 只提示同步过程
        activity.showSyncingState();
    }

    @Override
    public void onTimeout() {
        // Base timeout handling runs first, then syncing is cleared so the screen leaves its
        // syncing state.
        super.onTimeout();
        YJVideoInfoActivity.setSyncing(activity, false);
    }

    @Override
    public void resetConnection() {
        // Only delegates to the base class; unlike the lock manager callbacks, it clears no key
        // and touches no buttons.
        super.resetConnection();
    }

}
