/*
 * Dialog listener that turns the chosen row into a volume value for the lock and sends it.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.content.DialogInterface;

/**
 * Volume selection dialog listener; the value table depends on the lock model.
 */
class VoiceTypeClickListener implements DialogInterface.OnClickListener {
	final LockBeepSettingActivity beepActivity;

	VoiceTypeClickListener(LockBeepSettingActivity beepActivity) {
		this.beepActivity = beepActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Models C32, C30, TU1 and E20 read from VOLUME_BYTES. Every other model reads from
		// NOT_DISTURB_BYTES. In both cases which is the row index and must be within the chosen
		// table.
		if ("C32".equals(beepActivity.lock.getModel()) || "C30".equals(beepActivity.lock.getModel())
				|| "TU1".equals(beepActivity.lock.getModel())
				|| "E20".equals(beepActivity.lock.getModel())) {
			beepActivity.volume = LockBeepSettingActivity.VOLUME_BYTES[which];
		} else {
			beepActivity.volume = LockBeepSettingActivity.NOT_DISTURB_BYTES[which];
		}
		beepActivity.sendVolume();
	}
}
