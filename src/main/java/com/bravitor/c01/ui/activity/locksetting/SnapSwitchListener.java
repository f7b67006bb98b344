/*
 * Check-change listener for the capture switches on the cats settings screen. It saves capture
 * settings only when the new state differs from the stored one.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.widget.CompoundButton;

/**
 * Switch listener for capture toggles.
 */
class SnapSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final CatsSettingActivity catsActivity;

	SnapSwitchListener(CatsSettingActivity catsActivity) {
		this.catsActivity = catsActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		{
			// When setChecked restores the switch to openIsSnap, the states already match, so the
			// restore does not start another save.
			if (catsActivity.openIsSnap != isChecked) {
				catsActivity.saveCaptureSettings();
			}
		}
	}
}
