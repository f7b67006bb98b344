/*
 * Handles the server reply to saving wrist settings. Success posts a WristUpdatedEvent on the
 * default EventBus and closes the screen. The start callback dismisses the progress dialog.
 */
package com.bravitor.ui.activity.wrist;

import com.bravitor.c01.event.WristUpdatedEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class WristSettingSaveCallback extends ResultCallback<ApiError> {
    final WristSettingActivity settingActivity;

    WristSettingSaveCallback(WristSettingActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.settingActivity = activity;
    }

    @Override
    public void onSuccess(ApiError data) {
        EventBus.getDefault().post(new WristUpdatedEvent());
        this.settingActivity.finish();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStart() {
        this.settingActivity.dismissProgressDialog();
    }
}
