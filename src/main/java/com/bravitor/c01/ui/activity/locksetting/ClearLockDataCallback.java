/*
 * Handles BLE replies while clearing data on the lock, in two stages. An opCode 2 reply is the
 * time handshake. If it decodes and reports status 1, the timer restarts and the pending clear
 * command is forwarded to the screen's handler as a message of the same number. An opCode 9 reply
 * is the final result. It stops the timer and, on success, also deletes the matching local
 * records.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * Handles BLE callbacks for clearing lock data.
 */
class ClearLockDataCallback extends AbsBleCallback {

	final ClearLockDataActivity clearActivity;

	ClearLockDataCallback(ClearLockDataActivity clearActivity, BaseActivity activity) {
		super(activity);
		this.clearActivity = clearActivity;
	}

	@Override
	public void handleCommand(BaseCommand baseCommand) {
		int opCode = baseCommand.getOpCode();
		int[] data = baseCommand.getData();
		int status = baseCommand.getStatus();
		if (opCode == 2) {
			SetNetworkTimeCommand command2 = new SetNetworkTimeCommand();
			command2.setData(data);
			// A reply that fails to decode goes to onVerifyFail, and nothing is forwarded.
			if (!command2.decode()) {
				onVerifyFail();
				return;
			}
			if (status == 1) {
				restartTimer();
				// Only pending commands 55, 56, 57, 58, 60 and 61 are forwarded. Any other value
				// is dropped, and the timer is left running.
				switch (clearActivity.pendingCommand) {
					case 55:
						clearActivity.handler.sendEmptyMessage(55);
						break;
					case 56:
						clearActivity.handler.sendEmptyMessage(56);
						break;
					case 57:
						clearActivity.handler.sendEmptyMessage(57);
						break;
					case 58:
						clearActivity.handler.sendEmptyMessage(58);
						break;
					case 60:
						clearActivity.handler.sendEmptyMessage(60);
						break;
					case 61:
						clearActivity.handler.sendEmptyMessage(61);
						break;
					default:
						break;
				}
			} else {
				cancelTimer();
				// A handshake that decodes but has a status other than 1 goes to the handler as
				// message 5, carrying the decoded command.
				clearActivity.handler.obtainMessage(5, command2).sendToTarget();
			}
		} else if (opCode == 9) {
			cancelTimer();
			if (status == 1) {
				// Message 65 reports success for every pending command, even ones that have no
				// local cleanup below.
				clearActivity.handler.sendEmptyMessage(65);
				// 56 clears passwords, 57 clears cards and 58 clears fingerprints in the local
				// database. Each delete is scoped to the current user id and this lock's serial.
				switch (clearActivity.pendingCommand) {
					case 56:
						DBHelper.getInstance().deletePasswords(UserSession.getUserId(), clearActivity.lock.getSn());
						break;
					case 57:
						DBHelper.getInstance().deleteCards(UserSession.getUserId(), clearActivity.lock.getSn());
						break;
					case 58:
						DBHelper.getInstance().deleteFingerprints(UserSession.getUserId(), clearActivity.lock.getSn());
						break;
					default:
						break;
				}
			} else {
				// On failure the raw command goes to the handler as message 64.
				clearActivity.handler.obtainMessage(64, baseCommand).sendToTarget();
			}
		}
	}
}
