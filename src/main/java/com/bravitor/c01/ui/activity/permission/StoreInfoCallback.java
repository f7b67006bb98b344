/*
 * Handles the server's reply to the store request. Success calls the owner's unfreezeUser, failure
 * shows the mapped error, and onFinish dismisses the loading dialog after the base finish
 * handling.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class StoreInfoCallback extends ResultCallback {
    final ActiveLockActivity owner;

    StoreInfoCallback(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onSuccess(Object result) {
        ApiError data = (ApiError) result;
        handleSuccess(data);
    }

    public void handleSuccess(ApiError data) {
        // The reply's content is not read; any success moves straight on to unfreezeUser.
        owner.unfreezeUser();
    }

    @Override
    public void onFailure(ApiError error) {
        if (null != error) {
            owner.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The loading dialog is dismissed only after super.onFinish has run.
        owner.dismissLoadingDialog();
    }
}
