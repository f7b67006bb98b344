package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.c01.event.RefreshLockEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for the lock info request. On success it only broadcasts a RefreshLockEvent.
 */
class LockInfoRequestCallback extends ResultCallback {

    final LockInfoActivity activity;

    LockInfoRequestCallback(LockInfoActivity activity, BaseActivity from) {super(from);this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        ApiError error = (ApiError) result;
        // The event is posted on every success and carries nothing from the result.
        postRefreshEvent(error);
    }

    public void postRefreshEvent(ApiError error) {
        RefreshLockEvent event = new RefreshLockEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error shows no toast.
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Runs after the base onFinish, so the loading dialog closes once the request ends,
        // whatever the outcome.
        activity.dismissLoadingDialog();
    }

    @Override
    public void onStart() {
        activity.dismissLoadingDialog();
    }
}
