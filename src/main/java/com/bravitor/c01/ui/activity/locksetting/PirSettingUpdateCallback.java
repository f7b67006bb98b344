/*
 * Completes a PIR setting change sent to the server, for the request code the callback was built
 * with. On success it cancels the device listener's timer if there is one. It flips
 * humanMovePushSwitch when the code is 10013, then posts the screen's lock and a settings-changed
 * event and asks the screen to reload the lock info. The loading dialog is dismissed in both
 * onStart and onFinish, and a failure shows the mapped message.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.event.LockSettingsChangedEvent;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class PirSettingUpdateCallback extends ResultCallback {
    final LockPIRSettingActivity activity;
    final int requestCode;

    PirSettingUpdateCallback(LockPIRSettingActivity lockPIRSettingActivity, BaseActivity baseActivity, int i) {
        super(baseActivity);
        this.activity = lockPIRSettingActivity;
        this.requestCode = i;
    }

    @Override
    public void onSuccess(Object obj) {
        onUpdateSuccess((ApiError) obj);
    }

    public void onUpdateSuccess(ApiError apiError) {
        if (this.activity.deviceListener != null) {
            this.activity.deviceListener.cancelTimer();
        }
        // Only request code 10013 touches the push switch; every other code goes straight to the
        // events.
        if (10013 == this.requestCode) {
            // flip the switch back without triggering its listener
            this.activity.humanMovePushSwitch.setOnCheckedChangeListener(null);
            if (this.activity.humanMovePushSwitch.isChecked()) {
                this.activity.humanMovePushSwitch.setChecked(false);
            } else {
                this.activity.humanMovePushSwitch.setChecked(true);
            }
            // Putting the activity back as the listener lets later taps by the user reach it
            // again.
            this.activity.humanMovePushSwitch.setOnCheckedChangeListener(this.activity);
        }
        EventBus.getDefault().post(new SecondLockHolder(this.activity.lock));
        EventBus.getDefault().post(new LockSettingsChangedEvent());
        this.activity.requestLockInfo();
    }

    @Override
    public void onStart() {
        this.activity.dismissLoadingDialog();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        this.activity.dismissLoadingDialog();
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (apiError != null) {
            this.activity.showToastById(ErrorMessages.getMessage(apiError.getCode()));
        }
    }
}
