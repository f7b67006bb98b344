/*
 * Handles the server reply to a cycle-password update. On success it stores activity.password
 * locally, posts PasswordChangedEvent and finishes the screen. On failure it shows the message
 * mapped from the error code.
 */
package com.bravitor.app.ui.activity.password;

import com.bravitor.c01.event.PasswordChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class CycleUpdateCallback extends ResultCallback {
    final CyclePasswordContentActivity activity;

    CycleUpdateCallback(CyclePasswordContentActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to ApiError without a check, so any other type throws
        // ClassCastException; null is allowed.
        onUpdateSuccess((ApiError) result);
    }

    public void onUpdateSuccess(ApiError content) {
        DBHelper.getInstance().updatePassword(activity.password);
        EventBus.getDefault().post(new PasswordChangedEvent());
        activity.finish();
    }

    @Override
    public void onFailure(ApiError error) {
        // Nothing is shown when the error is null.
        if (error != null) {
            activity.showToastById(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.dismissProgressDialog();
    }
}
