package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.c01.event.LockRefreshEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for the lock info request. On success it only broadcasts the screen's lock, for the
 * lock's home to show its versions.
 */
class LockInfoRequestCallback extends ResultCallback {

    final LockInfoActivity activity;

    LockInfoRequestCallback(LockInfoActivity activity, BaseActivity from) {super(from);this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        ApiError error = (ApiError) result;
        // The event is posted on every success and carries nothing from the result, only the lock.
        postRefreshEvent(error);
    }

    public void postRefreshEvent(ApiError error) {
        LockRefreshEvent event = new LockRefreshEvent(activity.lock);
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
