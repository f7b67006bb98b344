/*
 * Completes a lock edit once the server accepts it. On success it saves the edit screen's
 * editedLock to the database and posts it on the event bus. It then shows the message mapped from
 * the reply's code and closes the screen. onStart dismisses the progress dialog, and a failure
 * shows the mapped message when an error is given.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class LockUpdateCallback extends ResultCallback {
    final LockEditActivity activity;

    LockUpdateCallback(LockEditActivity lockEditActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = lockEditActivity;
    }

    @Override
    public void onSuccess(Object obj) {
        // The reply object is cast to ApiError so that its code can choose the toast text.
        onUpdateSuccess((ApiError) obj);
    }

    public void onUpdateSuccess(ApiError apiError) {
        // The database is updated before the event is posted, so the stored copy already matches
        // when the lock goes out.
        DBHelper.getInstance().updateLock(this.activity.editedLock);
        EventBus.getDefault().post(new SecondLockHolder(this.activity.editedLock));

        this.activity.showToastById(ErrorMessages.getMessage(apiError.getCode()));
        this.activity.finish();
    }

    @Override
    public void onStart() {
        this.activity.dismissProgressDialog();
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (apiError != null) {
            this.activity.showToastById(ErrorMessages.getMessage(apiError.getCode()));
        }
    }
}
