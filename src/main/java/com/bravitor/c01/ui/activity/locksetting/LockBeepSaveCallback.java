/*
 * Handles the server's reply after beep preferences are saved. On success it notifies the optional
 * device listener, posts the lock and a settings-changed event on the EventBus, and reloads the
 * lock info. On failure it shows a toast.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.event.LockSettingChangedEvent;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback to save beep preferences to cloud.
 */
class LockBeepSaveCallback extends ResultCallback {

	final LockBeepSettingActivity beepActivity;

	LockBeepSaveCallback(LockBeepSettingActivity beepActivity, BaseActivity activity) {
		super(activity);
		this.beepActivity = beepActivity;
	}

	@Override
	public void onStart() {
		// The loading dialog is closed both when the request starts and when it finishes.
		beepActivity.dismissLoadingDialog();
	}

	@Override
	public void onResult(Object object) {
		handleSuccess((ApiError) object);
	}

	public void handleSuccess(ApiError apiError) {
		// deviceListener may be null, and then it is skipped.
		if (beepActivity.deviceListener != null) {
			beepActivity.deviceListener.onSaved();
		}
		// Subscribers receive the same lock object held by the screen.
		EventBus.getDefault().post(new SecondLockHolder(beepActivity.lock));
		EventBus.getDefault().post(new LockSettingChangedEvent());
		beepActivity.loadLockInfo();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		beepActivity.dismissLoadingDialog();
	}

	/**
	 * A null error shows nothing.
	 */
	@Override
	public void onFailure(ApiError apiError) {
		if (apiError != null) {
			beepActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
		}
	}
}
