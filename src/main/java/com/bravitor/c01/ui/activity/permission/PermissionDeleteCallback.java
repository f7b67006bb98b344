/*
 * Handles the server reply to a delete started from PermissionContentActivity. On success the
 * result is cast to ApiError, and a non-null one shows its mapped message; after that
 * PermissionChangedEvent is posted and the screen finishes, and the list screen's onEvent answers
 * with a refresh. A failure only shows the message and keeps the screen open.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.event.PermissionChangedEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class PermissionDeleteCallback extends ResultCallback{
    final PermissionContentActivity contentActivity;

    PermissionDeleteCallback(PermissionContentActivity activity,BaseActivity context) {
        super(context);
        contentActivity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        onDeleteFailed((ApiError) result);
    }

    public void onDeleteFailed(ApiError error) {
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
        // Closes both dialogs as soon as the request starts.
        contentActivity.dismissProgressDialog();
        contentActivity.dismissLoadingDialog();
    }
}
