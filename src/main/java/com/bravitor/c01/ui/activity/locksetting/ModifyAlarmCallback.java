/*
 * Handles the server's reply to an alarm-setting update on the cats settings screen. A result is
 * only logged as success or not. A failure shows the error as a toast.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

/**
 * Callback to update alarm settings in cloud.
 */
class ModifyAlarmCallback extends ResultCallback {

	final CatsSettingActivity catsActivity;

	ModifyAlarmCallback(CatsSettingActivity catsActivity, BaseActivity activity) {
		super(activity);
		this.catsActivity = catsActivity;
	}

	public void handleSuccess(ApiError apiError) {
		if (apiError != null) {
			// Only code 1 counts as success. Either way, the result is just logged, and the screen
			// is left unchanged.
			boolean success = apiError.getCode() == 1;
			Logger2.info("modifyAlarmSetting: " + success);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResult(Object object) {
		handleSuccess((ApiError) object);
	}

	@Override
	public void onFailure(ApiError apiError) {
		if (apiError != null) {
			catsActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
		}
	}
}
