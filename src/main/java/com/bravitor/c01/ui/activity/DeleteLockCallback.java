/*
 * Sends the request result for deleting one lock back to MainActivity and to EventBus subscribers.
 */
package com.bravitor.c01.ui.activity;

import com.bravitor.c01.event.DeleteLockFailedEvent;
import com.bravitor.c01.event.DeleteLockEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * Raw ResultCallback, so onSuccess receives a plain Object. Failure posts DeleteLockFailedEvent
 * carrying the lock, and success posts DeleteLockEvent.
 */
class DeleteLockCallback extends ResultCallback {
    final MainActivity mainActivity;
    final Lock lock;

    DeleteLockCallback(MainActivity mainActivity, BaseActivity activity, Lock lock) {
        super(activity);
        this.mainActivity = mainActivity;
        this.lock = lock;
    }

    @Override
    public void onStart() {
        // Closes MainActivity's loading dialog as soon as the request starts, before any result
        // arrives.
        mainActivity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(Object o) {
        onDeleteLockError((ApiError) o);
    }

    public void onDeleteLockError(ApiError apiError) {
        mainActivity.showErrorMessage(ErrorMessages.getMessage(apiError.getCode()));
        EventBus.getDefault().post(new DeleteLockEvent());
    }

    @Override
    public void onFailure(ApiError error) {
        // The base failure handling runs first, before the log, message and event below.
        super.onFailure(error);
        // A null error skips the log, the message and the failure event.
        if (error != null) {
            Logger2.warn("删除门锁失败 " + error);
            mainActivity.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
            // The event carries the lock this callback was built with, so subscribers know which
            // delete did not go through.
            EventBus.getDefault().post(new DeleteLockFailedEvent(lock));
        }
    }
}
