/*
 * Callback for a lock-setting request whose success closes the screen: it shows the server's
 * message, posts a SettingFinishedEvent and finishes LockSettingActivity. A failure only shows the
 * mapped error and leaves the screen open. onStart dismisses both the progress and loading
 * dialogs.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.event.SettingFinishedEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class LockSettingCallback extends ResultCallback<ApiError> {

    final LockSettingActivity activity;

    LockSettingCallback(LockSettingActivity activity, BaseActivity ctx) {
        super(ctx);
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiError successResult) {

        if (successResult != null) {

            activity.showToast(ErrorMessages.getMessage(successResult.getCode()));
        }

        // The event is posted even when the success body is null, and before finish is called.
        EventBus.getDefault().post(new SettingFinishedEvent());

        activity.finish();
    }

    @Override
    public void onFailure(ApiError apiError) {

        if (apiError != null) {

            activity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
    }

    @Override
    public void onStart() {

        activity.dismissProgressDialog();
        activity.dismissLoadingDialog();
    }
}
