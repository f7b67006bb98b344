/*
 * Handles the server's reply to unbinding the camera from the lock. On code 1 it clears the lock's
 * cat_sn, stores the lock locally, posts it on the EventBus and closes the screen. On failure it
 * closes the progress dialog and shows the error.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback to unbind the lock from the camera relation.
 */
class UnbindRelationCallback extends ResultCallback {

	final CatsSettingActivity catsActivity;

	UnbindRelationCallback(CatsSettingActivity catsActivity, BaseActivity activity) {
		super(activity);
		this.catsActivity = catsActivity;
	}

	public void handleSuccess(ApiError apiError) {
		if (apiError != null) {
			boolean success = apiError.getCode() == 1;
			Logger2.info("canelRelation: " + success);
			// A reply with any code other than 1 is only logged, and the screen stays open.
			if (success) {
				// The order matters: the lock is cleared, written to the database and then
				// broadcast, so subscribers see the unbound state.
				catsActivity.lock.setCat_sn(null);
				DBHelper.getInstance().updateLock(catsActivity.lock);
				EventBus.getDefault().post(new SecondLockHolder(catsActivity.lock));
				catsActivity.finish();
			}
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
		// Closes the progress dialog that ResetClickListener opened before the request.
		catsActivity.dismissProgressDialog();
		if (apiError != null) {
			catsActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
		}
	}
}
