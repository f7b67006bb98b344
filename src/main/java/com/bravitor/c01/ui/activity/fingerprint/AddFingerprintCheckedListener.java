/*
 * Keeps the two notification check boxes mutually exclusive and maps them to pushType: 1 for
 * cb_notice_way, 2 for cb_pushType, and 0 when the box that changed is cleared.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import android.widget.CompoundButton;

import drarolin.com.bravitor.R;

class AddFingerprintCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final AddFingerprintActivity activity;

	AddFingerprintCheckedListener(AddFingerprintActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
		case R.id.cb_notice_way:
			if (isChecked) {
				// The other box is cleared first. If it shares this listener, its callback sets
				// pushType to 0, and the next line then overwrites that value.
				activity.regionCheckBox.setChecked(false);
				activity.pushType = 1;
			} else {
				activity.pushType = 0;
			}
			break;
		case R.id.cb_pushType:
			if (isChecked) {
				activity.noticeCheckBox.setChecked(false);
				activity.pushType = 2;
			} else {
				activity.pushType = 0;
			}
			break;

		}
	}
}
