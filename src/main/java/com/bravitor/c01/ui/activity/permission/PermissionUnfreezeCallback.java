/*
 * Handles the server reply to an unfreeze from PermissionContentActivity. On success the result is
 * cast to ApiError, and a non-null one shows its message; after that PermissionChangedEvent is
 * posted and the screen finishes, so the list refreshes. A failure only shows the message.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.event.PermissionChangedEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class PermissionUnfreezeCallback extends ResultCallback{
    final PermissionContentActivity contentActivity;

    PermissionUnfreezeCallback(PermissionContentActivity activity,BaseActivity context) {
        super(context);
        contentActivity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        onUnfreezeFailed((ApiError) result);
    }

    public void onUnfreezeFailed(ApiError error) {
        if (error != null) {
            contentActivity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
        EventBus.getDefault().post(new PermissionChangedEvent());
        contentActivity.finish();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            contentActivity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        // Only the loading dialog is closed at start; the progress dialog is left as it is.
        contentActivity.dismissLoadingDialog();
    }
}
