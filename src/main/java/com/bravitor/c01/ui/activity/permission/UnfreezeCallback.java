/*
 * Handles the server's reply after an unfreeze. Success runs the base onSuccess, shows the message
 * for the reply's code, posts LockListRefreshEvent and finishes the activity. Failure always shows
 * the mapped error, and only code 10016 also posts the refresh and finishes. onStart is overridden
 * with an empty body.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.event.LockListRefreshEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class UnfreezeCallback extends ResultCallback {
    final ActiveLockActivity owner;

    UnfreezeCallback(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to ApiError; a result of any other type would throw
        // ClassCastException here.
        ApiError data = (ApiError) result;
        handleSuccess(data);
    }

    @Override
    public void onFailure(ApiError error) {
        if (null != error) {
            int code = error.getCode();
            owner.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
            // Only code 10016 also refreshes the lock list and closes the screen. Every other
            // error code leaves the screen open.
            if (code == 10016) {
                EventBus.getDefault().post(new LockListRefreshEvent());
                owner.finish();
            }
        }
    }

    public void handleSuccess(ApiError data) {
        // The base onSuccess runs first, before the message, the event and finish.
        super.onSuccess(data);
        owner.showErrorMessage(ErrorMessages.getMessage(data.getCode()));
        EventBus.getDefault().post(new LockListRefreshEvent());
        owner.finish();
    }
}
