package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.event.SixthLockHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Result of storing the edited remark. Success posts the edited lock, so the settings screen and
 * the lock list show the new remark, then closes the edit screen.
 */
class LockEditCallback extends ResultCallback<ApiError> {

    final LockEditActivity activity;

    LockEditCallback(LockEditActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiError result) {
        EventBus.getDefault().post(new SixthLockHolder(activity.editedLock));
        activity.finish();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.dismissLoadingDialog();
    }
}
