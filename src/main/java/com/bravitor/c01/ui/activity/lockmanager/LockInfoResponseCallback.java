/*
 * Handles the lock info HTTP result for the lock manager screen. It copies the setting fields from
 * the returned Lock into the activity's own lock object and then posts a LockUpdateHolder on the
 * default EventBus. Failures show a toast built from the error code.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.c01.event.LockUpdateHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetLockInfoResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class LockInfoResponseCallback extends ResultCallback<GetLockInfoResult> {
    final LockManagerActivity activity;

    LockInfoResponseCallback(LockManagerActivity activity, BaseActivity from) {
        super(from);
        this.activity = activity;
    }

    /**
     * Overridden empty, so the base onStart is not called.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(GetLockInfoResult result) {
        // A null result or a null data Lock leaves the activity's lock untouched and posts no
        // event.
        if (result != null) {
            Lock dom = result.getData();
            if (dom != null) {
                // Fields are copied one by one rather than replacing activity.lock, so local
                // fields not listed here keep their values; a new server-side setting must be
                // added to this list to reach the screen.
                activity.lock.setOffice_mode(dom.getOffice_mode());
                activity.lock.setFamily_mode(dom.getFamily_mode());
                activity.lock.setDouble_check(dom.getDouble_check());
                activity.lock.setSensor_status(dom.getSensor_status());
                activity.lock.setTracking(dom.getTracking());
                activity.lock.setVolume(dom.getVolume());
                activity.lock.setVoice_type(dom.getVoice_type());
                activity.lock.setNot_disturb_mode(dom.getNot_disturb_mode());
                activity.lock.setInfrared_night_vision(dom.getInfrared_night_vision());
                activity.lock.setHuman_move(dom.getHuman_move());
                activity.lock.setSensitivity(dom.getSensitivity());
                activity.lock.setShot_interval(dom.getShot_interval());
                activity.lock.setHuman_move_push_sound(dom.getHuman_move_push_sound());
                activity.lock.setHuman_move_push(dom.getHuman_move_push());
                // The event carries the server's Lock, not activity.lock, so subscribers see the
                // returned values directly.
                EventBus.getDefault().post(new LockUpdateHolder(dom));
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error shows no toast.
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
