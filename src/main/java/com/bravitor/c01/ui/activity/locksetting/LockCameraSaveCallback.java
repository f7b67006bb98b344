/*
 * Handles the server's reply after lock camera preferences are saved. On success it notifies the
 * optional device listener, posts the lock and a settings-changed event on the EventBus, and
 * reloads the lock info. On failure it shows the error as a toast.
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
 * Callback for saving lock camera preferences to the cloud.
 */
class LockCameraSaveCallback extends ResultCallback {

	final LockCameraSettingActivity cameraActivity;

	LockCameraSaveCallback(LockCameraSettingActivity cameraActivity, BaseActivity activity) {
		super(activity);
		this.cameraActivity = cameraActivity;
	}

	@Override
	public void onStart() {
		// The loading dialog is closed both when the request starts and when it finishes.
		cameraActivity.dismissLoadingDialog();
	}

	@Override
	public void onResult(Object object) {
		handleSuccess((ApiError) object);
	}

	public void handleSuccess(ApiError apiError) {
		// deviceListener may be null, and then it is skipped.
		if (cameraActivity.deviceListener != null) {
			cameraActivity.deviceListener.onSaved();
		}
		// Subscribers receive the same lock object held by the camera screen.
		EventBus.getDefault().post(new SecondLockHolder(cameraActivity.lock));
		EventBus.getDefault().post(new LockSettingChangedEvent());
		cameraActivity.loadLockInfo();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		cameraActivity.dismissLoadingDialog();
	}

	/**
	 * A null error shows nothing.
	 */
	@Override
	public void onFailure(ApiError apiError) {
		if (apiError != null) {
			cameraActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
		}
	}
}
