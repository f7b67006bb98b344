/*
 * Handles the server's reply to a lock transfer for TransferPermissionActivity. On success it
 * shows any returned message, removes the lock from the local database and its audio directory,
 * posts a PermissionHandoverEvent and closes the screen. On failure it only shows the message
 * mapped from the error code.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.audio.AudioFileHelper;
import com.bravitor.c01.event.PermissionHandoverEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class TransferPermissionCallback extends ResultCallback {

    final TransferPermissionActivity transferActivity;

    TransferPermissionCallback(TransferPermissionActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        transferActivity = activity;
    }

    @Override
    public void onStart() {
        // Closes the progress dialog when the request starts.
        transferActivity.dismissProgressDialog();
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to ApiError; a null result passes through and only skips the toast.
        onDeleteSuccess((ApiError) result);
    }

    public void onDeleteSuccess(ApiError result) {
        super.onSuccess(result);
        if (result != null) {
            String message = transferActivity.getString(ErrorMessages.getMessage(result.getCode()));
            transferActivity.showToast(message);
        }

        // 直接删除本地门锁数据
        DBHelper.getInstance().deleteLock(UserSession.getUserId(), transferActivity.lock.getSn());
        // The local removal runs whether or not a message came back. The database row for the
        // current user and this lock's serial goes first, then the audio directory, then listeners
        // are told before the screen closes.
        AudioFileHelper.deleteLockDirectory(transferActivity.lock);
        EventBus.getDefault().post(new PermissionHandoverEvent());
        transferActivity.finish();
    }

    @Override
    public void onFailure(ApiError apiError) {
        super.onFailure(apiError);
        if (apiError != null) {
            String message = transferActivity.getString(ErrorMessages.getMessage(apiError.getCode()));
            transferActivity.showToast(message);
        }
    }
}
