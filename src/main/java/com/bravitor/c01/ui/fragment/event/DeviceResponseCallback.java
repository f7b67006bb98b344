/*
 * Decodes replies from the device received through the BLE callback and turns them into messages
 * on the alarm fragment's handler. Opcode 2 is parsed as a network-time reply and opcode 8 as an
 * alarm reply; each is decoded from its raw int data, a failed decode goes to onVerifyFail, and
 * the decoded command's status picks which message is posted. Other opcodes and null commands are
 * ignored.
 */
package com.bravitor.c01.ui.fragment.event;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.AlarmCommand;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseFragment;

class DeviceResponseCallback extends AbsBleCallback {
	final AlarmFragment fragment;

	DeviceResponseCallback(AlarmFragment alarmFragment, BaseFragment baseFragment) {
		super(baseFragment);
		this.fragment = alarmFragment;
	}

	@Override
	public void handleCommand(BaseCommand command) {
		if (command != null) {
			int opCode = command.getOpCode();
			int[] rawData = command.getData();
			switch (opCode) {
				case 2:
					SetNetworkTimeCommand timeCommand = new SetNetworkTimeCommand();
					timeCommand.setData(rawData);
					if (!timeCommand.decode()) {
						this.onVerifyFail();
					} else {
						if (timeCommand.getStatus() == 1) {
							// Status 1 posts an empty message after 100 ms; any other status
							// forwards the decoded command itself in the message.
							this.fragment.handler.sendEmptyMessageDelayed(23, 100L);
						} else {
							this.fragment.handler.obtainMessage(5, timeCommand).sendToTarget();
						}
					}
					break;
				case 8:
					AlarmCommand alarmCommand = new AlarmCommand();
					alarmCommand.setData(rawData);
					if (!alarmCommand.decode()) {
						this.onVerifyFail();
					} else {
						if (alarmCommand.getStatus() == 1) {
							this.fragment.handler.obtainMessage(24, alarmCommand).sendToTarget();

						} else {
							// On a non-1 status, the timer is cancelled and the progress dialog
							// dismissed before message 25 is posted.
							this.cancelTimer();
							this.fragment.dismissProgressDialog();
							this.fragment.handler.obtainMessage(25, alarmCommand).sendToTarget();
						}
					}
				default:
			}
		}

	}


}
