/*
 * Finishes deleting a lock after the server confirms it. It removes the lock and its passwords,
 * fingerprints, cards and voice records from the local database for the current user and the
 * lock's serial number, then deletes the lock's audio directory. It shows the server's message,
 * posts DeleteLockEvent and closes the activity. On failure it only shows the mapped error.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.audio.AudioFileHelper;
import com.bravitor.c01.event.DeleteLockEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class DeleteInfoCallback extends ResultCallback {
    final ActiveLockActivity owner;

    DeleteInfoCallback(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to ApiError; a result of any other type would throw
        // ClassCastException here.
        ApiError data = (ApiError) result;
        handleSuccess(data);
    }

    public void handleSuccess(ApiError data) {
        // All five deletes use the same user id and owner.lock serial number, so owner.lock must
        // be non-null when this runs.
        DBHelper.getInstance().deleteLock(UserSession.getUserId(), owner.lock.getSn());
        DBHelper.getInstance().deletePasswords(UserSession.getUserId(), owner.lock.getSn());
        DBHelper.getInstance().deleteFingerprints(UserSession.getUserId(), owner.lock.getSn());
        DBHelper.getInstance().deleteCards(UserSession.getUserId(), owner.lock.getSn());
        DBHelper.getInstance().deleteVoiceInfos(UserSession.getUserId(), owner.lock.getSn());

        // Delete lock-related local data
        AudioFileHelper.deleteLockDirectory(owner.lock);

        // showErrorMessage also shows the success text, chosen by the reply's code.
        owner.showErrorMessage(ErrorMessages.getMessage(data.getCode()));
        EventBus.getDefault().post(new DeleteLockEvent());
        owner.finish();
    }

    @Override
    public void onFailure(ApiError error) {
        super.onFailure(error);
        if (null != error) {
            owner.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        // When the request starts, this dismisses the progress dialog instead of showing one.
        owner.dismissProgressDialog();
    }
}
