/*
 * Handles BLE replies for the lock camera settings, in two stages. An opCode 2 time-handshake
 * reply that decodes with status 1 restarts the timer and forwards action 145 to the handler. An
 * opCode 9 reply then stops the timer and reports success or failure for that action.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * BLE callback for the lock camera setting commands.
 */
class LockCameraResponseCallback extends AbsBleCallback {

	final LockCameraSettingActivity cameraActivity;

	LockCameraResponseCallback(LockCameraSettingActivity activity, BaseActivity baseActivity) {
		super(baseActivity);
		this.cameraActivity = activity;
	}

	@Override
	public void handleCommand(BaseCommand baseCommand) {
		int opCode = baseCommand.getOpCode();
		int[] data = baseCommand.getData();
		int status = baseCommand.getStatus();
		if (opCode == 2) {
			SetNetworkTimeCommand timeCommand = new SetNetworkTimeCommand();
			timeCommand.setData(data);
			// A reply that fails to decode goes to onVerifyFail.
			if (!timeCommand.decode()) {
				onVerifyFail();
				return;
			}
			if (status == 1) {
				restartTimer();
				// Only action 145 is forwarded. Any other pending action is dropped, and the timer
				// keeps running.
				switch (cameraActivity.pendingAction) {
					case 145:
						cameraActivity.handler.sendEmptyMessage(145);
						break;
				}
			} else {
				cancelTimer();
				// Message 5 carries the decoded handshake when its status is not 1.
				cameraActivity.handler.obtainMessage(5, timeCommand).sendToTarget();
			}
		} else if (opCode == 9) {
			switch (cameraActivity.pendingAction) {
				case 145:
					cancelTimer();
					if (status == 1) {
						// Message 146 reports success and 147 reports failure. Both carry the raw
						// reply command.
						cameraActivity.handler.obtainMessage(146, baseCommand).sendToTarget();
					} else {
						cameraActivity.handler.obtainMessage(147, baseCommand).sendToTarget();
					}
					break;
			}
		}
	}
}
