/*
 * Handles the server's lock-info response for the PIR settings screen. On success with data, it
 * copies five motion-detection fields into the activity's Lock, posts that same Lock in a
 * SecondLockHolder on EventBus, and redraws with refreshSettings. A null result or null data
 * changes nothing. A failure shows the message mapped from the error code.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetLockInfoResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class LockPirInfoCallback extends ResultCallback<GetLockInfoResult> {

    final LockPIRSettingActivity pirActivity;

    LockPirInfoCallback(LockPIRSettingActivity pirActivity, BaseActivity activity) {
        super(activity);
        this.pirActivity = pirActivity;
    }

    @Override
    public void onSuccess(GetLockInfoResult result) {

        if (result != null) {

            Lock data = result.getData();

            if (data != null) {

                // Only these five fields are overwritten; every other field of the Lock keeps its
                // local value.
                pirActivity.lock.setHuman_move(data.getHuman_move());
                pirActivity.lock.setSensitivity(data.getSensitivity());
                pirActivity.lock.setShot_interval(data.getShot_interval());
                pirActivity.lock.setHuman_move_push_sound(data.getHuman_move_push_sound());
                pirActivity.lock.setHuman_move_push(data.getHuman_move_push());

                EventBus.getDefault().post(new SecondLockHolder(pirActivity.lock));

                pirActivity.refreshSettings();
            }
        }
    }

    @Override
    public void onFailure(ApiError apiError) {

        if (apiError != null) {

            pirActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
    }

    /**
     * onStart is empty, so no dialog is touched when the request begins.
     */
    @Override
    public void onStart() {
    }
}
