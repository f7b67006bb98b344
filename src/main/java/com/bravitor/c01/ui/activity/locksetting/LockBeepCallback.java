/*
 * Handles BLE replies for the beep settings, in two stages. An opCode 2 reply is the time
 * handshake. If it decodes with status 1, the timer restarts and pendingAction is forwarded to the
 * handler. An opCode 9 reply is the final result. For each known action, it stops the timer and
 * sends either a success message or a failure message carrying the raw command.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * BLE callback for the lock beep setting commands.
 */
class LockBeepCallback extends AbsBleCallback {

	final LockBeepSettingActivity beepActivity;

	LockBeepCallback(LockBeepSettingActivity activity, BaseActivity baseActivity) {
		super(baseActivity);
		this.beepActivity = activity;
	}

	@Override
	public void handleCommand(BaseCommand baseCommand) {
		int opCode = baseCommand.getOpCode();
		int[] data = baseCommand.getData();
		int status = baseCommand.getStatus();
		if (opCode == 2) {
			// The loading dialog closes on every handshake reply, before decoding.
			beepActivity.dismissLoadingDialog();
			SetNetworkTimeCommand timeCommand = new SetNetworkTimeCommand();
			timeCommand.setData(data);
			if (!timeCommand.decode()) {
				onVerifyFail();
				return;
			}
			if (status == 1) {
				restartTimer();
				// Only actions 66, 69 and 136 are forwarded. Any other value is dropped, and the
				// timer keeps running.
				switch (beepActivity.pendingAction) {
					case 66:
						beepActivity.handler.sendEmptyMessage(66);
						break;
					case 69:
						beepActivity.handler.sendEmptyMessage(69);
						break;
					case 136:
						beepActivity.handler.sendEmptyMessage(136);
						break;
				}
			} else {
				cancelTimer();
				// A handshake that decodes but has a status other than 1 is sent as message 5,
				// carrying the decoded command.
				beepActivity.handler.obtainMessage(5, timeCommand).sendToTarget();
			}
		} else if (opCode == 9) {
			// Each action has a success/failure message pair: 66 maps to 67/68, 69 to 70/71, and
			// 136 to 137/138. An unknown action leaves the timer running, and nothing is sent.
			switch (beepActivity.pendingAction) {
				case 66:
					cancelTimer();
					if (status == 1) {
						beepActivity.handler.obtainMessage(67, baseCommand).sendToTarget();
					} else {
						beepActivity.handler.obtainMessage(68, baseCommand).sendToTarget();
					}
					break;
				case 69:
					cancelTimer();
					if (status == 1) {
						beepActivity.handler.obtainMessage(70, baseCommand).sendToTarget();
					} else {
						beepActivity.handler.obtainMessage(71, baseCommand).sendToTarget();
					}
					break;
				case 136:
					cancelTimer();
					if (status == 1) {
						beepActivity.handler.obtainMessage(137, baseCommand).sendToTarget();
					} else {
						beepActivity.handler.obtainMessage(138, baseCommand).sendToTarget();
					}
					break;
			}
		}
	}
}
