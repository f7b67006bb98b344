/*
 * Dialog listener that stores the chosen voice type on the beep settings screen and sends it to
 * the lock.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.content.DialogInterface;

/**
 * Listener that updates the voice type from the selection dialog.
 */
class BeepSoundClickListener implements DialogInterface.OnClickListener {
	final LockBeepSettingActivity beepActivity;

	BeepSoundClickListener(LockBeepSettingActivity beepActivity) {
		this.beepActivity = beepActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row index and must fall within VOICE_TYPE_BYTES.
		beepActivity.voiceType = LockBeepSettingActivity.VOICE_TYPE_BYTES[which];
		beepActivity.sendVoiceType();
	}
}
