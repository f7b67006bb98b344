/*
 * Handles the server reply to a lock deletion for LockSettingActivity. On success it shows the
 * message for the reply's code, posts a DeleteLockEvent on the default EventBus and closes the
 * activity. On failure it logs, shows the error message and posts a LockDeleteFailedEvent carrying
 * the activity's lock. onStart closes both the progress and loading dialogs.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.event.LockDeleteFailedEvent;
import com.bravitor.c01.event.DeleteLockEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

class DeleteLockCallback extends ResultCallback {
    final LockSettingActivity activity;

    DeleteLockCallback(LockSettingActivity activity, BaseActivity baseActivity){
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        // The success payload is cast to ApiError so its code can pick the toast text; a payload
        // of any other type makes this cast throw before anything is shown.
        handleSuccess((ApiError) o);
    }

    public void handleSuccess(ApiError error) {
        activity.showToast(ErrorMessages.getMessage(error.getCode()));
        EventBus.getDefault().post(new DeleteLockEvent());
        activity.finish();
    }

    @Override
    public void onFailure(ApiError error) {
        super.onFailure(error);
        if (error != null) {
            Logger2.warn("Deleting the door lock failed " + error);
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
            EventBus.getDefault().post(new LockDeleteFailedEvent(activity.lock));
        }
    }

    @Override
    public void onStart() {
        activity.dismissProgressDialog();
        activity.dismissLoadingDialog();
    }
}
