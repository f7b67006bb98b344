/*
 * Handles the server reply with a lock's details for the camera settings screen. On success it
 * copies the infrared night-vision value into the screen's lock, posts that lock on the event bus
 * and refreshes the infrared text. A null result or null data changes nothing. On failure it shows
 * the message mapped from the error code, and onStart does nothing.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetLockInfoResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class LockInfoCallback extends ResultCallback<GetLockInfoResult> {
    final LockCameraSettingActivity activity;

    @Override
    public void onStart() {
    }

    LockInfoCallback(LockCameraSettingActivity lockCameraSettingActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = lockCameraSettingActivity;
    }

    @Override
    public void onSuccess(GetLockInfoResult getLockInfoResult) {
        if (getLockInfoResult != null) {
            Lock lockData = getLockInfoResult.getData();
            if (lockData != null) {
                // Only this one field is copied from the reply; every other field of the screen's
                // lock stays as it was.
                this.activity.lock.setInfrared_night_vision(lockData.getInfrared_night_vision());
                EventBus.getDefault().post(new SecondLockHolder(this.activity.lock));
                this.activity.refreshInfraredText();
            }
        }
    }

    @Override
    public void onFailure(ApiError apiError) {
        // A null error shows nothing.
        if (apiError != null) {
            this.activity.showToastById(ErrorMessages.getMessage(apiError.getCode()));
        }
    }
}
