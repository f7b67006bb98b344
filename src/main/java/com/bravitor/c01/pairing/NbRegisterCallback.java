/*
 * Turns Bluetooth events from the lock into actions on GatewayBindFragment during gateway binding.
 * Opcode 2 replies carry the result of setting the network time. On success they lead on to the
 * Zigbee network request; on failure they end the link. Opcode 9 replies become handler3 messages
 * chosen by fragment.connectState. onConnectFail, onVerifyFail, onBusyFail and onTimeout each show
 * a failure result only while the fragment is attached and each removes the white-list entry. The
 * verify-failure and timeout paths also drop the Bluetooth link.
 */
package com.bravitor.c01.pairing;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.AesUtils;

import org.greenrobot.eventbus.EventBus;

import drarolin.com.bravitor.R;

class NbRegisterCallback extends AbsBleCallback {
    final GatewayBindFragment fragment;

    NbRegisterCallback(GatewayBindFragment gatewaybindfragment, BaseFragment basefragment) {
        super(basefragment);
        fragment = gatewaybindfragment;
    }

    @Override
    public void handleCommand(BaseCommand basecommand) {
        if (basecommand == null) {
            return;
        }

        int i = basecommand.getOpCode();
        basecommand.getData();
        if (i == 2) {
            SetNetworkTimeCommand timeCommand = new SetNetworkTimeCommand();
            timeCommand.setData(basecommand.getData());
            // A reply that fails to decode is handled as a verification failure.
            if (!timeCommand.decode()) {
                onVerifyFail();
                return;
            }
            // Status 1 restarts the timer for the next step and requests the Zigbee network using
            // the gateway's Zigbee MAC and SN.
            if (timeCommand.getStatus() == 1) {
                restartTimer();
                fragment.requestZigbeeNet(fragment.gateway.getZb_mac(), fragment.gateway.getSn());
            } else {
                cancelTimer();
                BaseApplication.getDevice().disconnectByUser();
                int result = timeCommand.getResult();
                // Results 2 and 3 post FifthLockHolder for the lock instead of showing a toast.
                // Any other result is mapped to a message by LoginCommand.getErrorRes.
                if (result == 2 || result == 3) {
                    EventBus.getDefault().post(new FifthLockHolder(fragment.lock));
                } else {
                    fragment.showToastById(LoginCommand.getErrorRes(result));
                }
            }
        } else if (i == 9) {
            // Opcode 9 replies are routed by fragment.connectState. With status 1, state 1 goes to 93 and
            // state 2 goes to 102. With any other status, state 1 goes to 94 and state 2 goes to
            // 103. Any other state is ignored.
            if (basecommand.getStatus() == 1) {
                if (fragment.connectState == 1) {
                    fragment.handler3.sendEmptyMessage(93);
                } else if (fragment.connectState == 2) {
                    fragment.handler3.sendEmptyMessage(102);
                }
            } else if (fragment.connectState == 1) {
                fragment.handler3.sendEmptyMessage(94);
            } else if (fragment.connectState == 2) {
                fragment.handler3.sendEmptyMessage(103);
            }
        }
    }

    @Override
    public void onConnectFail() {
        if (fragment.isAdded()) {
            fragment.showResult(false, fragment.getResources().getString(R.string.operation_failure));
        }
        fragment.deleteWhiteListEntry();
    }

    @Override
    public void onVerifyFail() {
        cancelTimer();
        if (fragment.isAdded()) {
            fragment.showResult(false, fragment.getResources().getString(R.string.add_zigbee_failure));
        }
        fragment.deleteWhiteListEntry();
        if (fragment.device != null) {
            fragment.device.disconnectByUser();
        }
    }

    @Override
    public void resetConnection() {
        AesUtils.clearCallbackKey();
        if (!fragment.connected) {
            if (fragment.isAdded()) {
                fragment.showResult(false, fragment.getResources().getString(R.string.connect_fail));
            }
            fragment.deleteWhiteListEntry();
        }
    }

    @Override
    public void onBusyFail() {
        if (fragment.isAdded()) {
            fragment.showResult(false, fragment.getResources().getString(R.string.operation_failure));
        }
        fragment.deleteWhiteListEntry();
    }

    @Override
    public void onTimeout() {
        if (fragment.isAdded()) {
            fragment.showResult(false, fragment.getResources().getString(R.string.time_out_hint));
        }
        fragment.deleteWhiteListEntry();
        if (fragment.device != null)
            fragment.device.disconnectByUser();
    }

}
