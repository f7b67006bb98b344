/*
 * Handles the device's reply to a capture-setting change on the cats settings screen. It stops the
 * pending countdown first. On success it stores the switch states as the confirmed values and
 * saves them. On failure it puts the switches back and shows the device's error text, or a generic
 * failure message if there is none.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.drarolin.view.library.event.ConfigAutoPirEvent;
import com.bravitor.c01.R;
import com.bravitor.c01.util.Logger2;

/**
 * Handle auto PIR configuration response when auto capture is toggled.
 */
class AutoPirEventHandler implements Runnable {

	final CatsSettingActivity catsActivity;
	final ConfigAutoPirEvent event;

	AutoPirEventHandler(CatsSettingActivity catsActivity, ConfigAutoPirEvent event) {
		this.catsActivity = catsActivity;
		this.event = event;
	}

	@Override
	public void run() {
		int status = event.getStatus();
		String sn = event.getDevice_sn();
		Logger2.info(event.toString());
		catsActivity.cancelTimer();
		// Success needs status 1 and a device serial equal to the lock's cat_sn. A null serial, or
		// one from another camera, counts as failure.
		if (status == 1 && sn != null && sn.equals(catsActivity.lock.getCat_sn())) {
			catsActivity.openIsSnap = catsActivity.openCaptureSwitch.isChecked();
			catsActivity.eventIsSnap = catsActivity.eventCaptureSwitch.isChecked();
			catsActivity.saveSettings();
		} else {
			// openIsSnap and eventIsSnap still hold the last confirmed values here, so the
			// switches fall back to them.
			catsActivity.openCaptureSwitch.setChecked(catsActivity.openIsSnap);
			catsActivity.eventCaptureSwitch.setChecked(catsActivity.eventIsSnap);
			String errMsg = event.getErrMsg();
			if (errMsg != null && !errMsg.isEmpty()) {
				catsActivity.showMessage(errMsg);
			} else {
				catsActivity.showToastById(R.string.set_failed);
			}
		}
		// Both branches reach this line, so the progress dialog closes on every reply.
		catsActivity.dismissProgressDialog();
	}
}
