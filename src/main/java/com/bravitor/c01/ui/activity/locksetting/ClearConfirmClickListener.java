/*
 * Dialog button handler that starts clearing with the option index fixed when the listener was
 * built; the dialog's which argument is not used.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.content.DialogInterface;

/**
 * Confirm bulk clear action.
 */
class ClearConfirmClickListener implements DialogInterface.OnClickListener {

	final ClearLockDataActivity clearActivity;
	final int optionIndex;

	ClearConfirmClickListener(ClearLockDataActivity clearActivity, int optionIndex) {
		this.clearActivity = clearActivity;
		this.optionIndex = optionIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		clearActivity.startClear(optionIndex);
	}
}
