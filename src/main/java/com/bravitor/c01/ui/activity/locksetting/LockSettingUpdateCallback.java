/*
 * Follows a successful lock-setting update with notifications and a reload. It tells the
 * activity's deviceListener, if one is set, posts the Lock and a LockSettingUpdatedEvent, and
 * calls loadLockInfo to fetch the lock again. A failure shows the mapped error message.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.R;
import com.bravitor.c01.event.LockSettingUpdatedEvent;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class LockSettingUpdateCallback extends ResultCallback<ApiError> {

    final LockSettingActivity activity;
    /**
     * Fixed at construction; when it is 10006, onStart shows the service_not_open toast.
     */
    final int errorCode;

    LockSettingUpdateCallback(LockSettingActivity settingActivity, BaseActivity context, int errorCode) {
        super(context);
        this.activity = settingActivity;
        this.errorCode = errorCode;
    }

    @Override
    public void onSuccess(ApiError successResult) {

        if (activity.deviceListener != null) {

            activity.deviceListener.onSettingChanged();
        }

        EventBus.getDefault().post(new SecondLockHolder(activity.lock));
        EventBus.getDefault().post(new LockSettingUpdatedEvent());

        // Runs after both events are posted, so subscribers see the Lock as it stood before the
        // reload.
        activity.loadLockInfo();
    }

    @Override
    public void onFailure(ApiError apiError) {

        if (apiError != null) {

            activity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
    }

    @Override
    public void onStart() {

        if (10006 == errorCode) {

            activity.showToastById(R.string.service_not_open);
        }

        // The loading dialog is dismissed here and again in onFinish, so it is closed at both ends
        // of the request.
        activity.dismissLoadingDialog();
    }

    @Override
    public void onFinish() {
        super.onFinish();

        activity.dismissLoadingDialog();
    }
}
