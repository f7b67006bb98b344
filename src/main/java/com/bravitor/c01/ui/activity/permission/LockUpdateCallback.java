/*
 * Handles the server's reply after a lock permission is saved. Success shows the message for the
 * reply's code, posts PermissionChangedEvent for subscribers and finishes the activity. Failure
 * only shows the mapped error and leaves the screen open.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.event.PermissionChangedEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class LockUpdateCallback extends ResultCallback {
    final AddPermissionActivity owner;

    LockUpdateCallback(AddPermissionActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onSuccess(Object result) {
        ApiError data = (ApiError) result;
        handleSuccess(data);
    }

    public void handleSuccess(ApiError data) {
        owner.showErrorMessage(ErrorMessages.getMessage(data.getCode()));
        EventBus.getDefault().post(new PermissionChangedEvent());
        owner.finish();
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error shows nothing.
        if (null != error)
            owner.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
    }

    @Override
    public void onStart() {
        // When the request starts, this dismisses the progress dialog instead of showing one.
        owner.dismissProgressDialog();
    }
}
