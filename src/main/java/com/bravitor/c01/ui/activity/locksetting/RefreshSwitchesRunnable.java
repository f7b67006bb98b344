/*
 * Runs on the UI thread after a capture-setting request times out. It restores both switches to
 * their confirmed values, reports the failure and closes the progress dialog.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.R;

/**
 * Runnable that refreshes switch states after countdown timeout.
 */
class RefreshSwitchesRunnable implements Runnable {

	/**
	 * Despite its name, this field holds the CountdownCallback. The activity is reached through
	 * that callback's own catsActivity field.
	 */
	final CountdownCallback catsActivity;

	RefreshSwitchesRunnable(CountdownCallback catsActivity) {
		this.catsActivity = catsActivity;
	}

	@Override
	public void run() {
		catsActivity.catsActivity.openCaptureSwitch.setChecked(catsActivity.catsActivity.openIsSnap);
		catsActivity.catsActivity.eventCaptureSwitch.setChecked(catsActivity.catsActivity.eventIsSnap);
		catsActivity.catsActivity.showToastById(R.string.set_failed);
		catsActivity.catsActivity.dismissProgressDialog();
	}
}
