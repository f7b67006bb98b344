/*
 * Confirm handler for unbinding the camera from the lock.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.content.DialogInterface;

/**
 * Confirms unbinding the camera from the lock.
 */
class ResetClickListener implements DialogInterface.OnClickListener {
	final CatsSettingActivity catsActivity;

	ResetClickListener(CatsSettingActivity catsActivity) {
		this.catsActivity = catsActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The progress shown here is dismissed by UnbindRelationCallback if the request fails.
		catsActivity.showDefaultProgress();
		catsActivity.cancelRelation();
	}
}
