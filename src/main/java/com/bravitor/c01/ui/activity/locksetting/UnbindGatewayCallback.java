/*
 * Handles the server reply to unbinding the lock's gateway for LockSettingActivity. On success it
 * clears the lock's gateway serial, saves the lock through DBHelper, posts a GatewayChangeEvent,
 * resets both gateway texts and shows the left-network toast. On failure it shows the message for
 * the error code. onStart closes the loading dialog.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.R;
import com.bravitor.c01.event.GatewayChangeEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class UnbindGatewayCallback extends ResultCallback {
    final LockSettingActivity activity;

    UnbindGatewayCallback(LockSettingActivity activity, BaseActivity baseActivity){
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        handleSuccess((ApiError) o);
    }

    public void handleSuccess(ApiError response) {
        // The serial is cleared to an empty string before the lock is saved and posted, so the
        // database and every event receiver get the same unbound lock object.
        activity.lock.setGateway_sn(""); // 网关解绑
        DBHelper.getInstance().updateLock(activity.lock);
        EventBus.getDefault().post(new GatewayChangeEvent(activity.lock));
        activity.gatewayStatusText.setText(R.string.network_not_connected);
        activity.gatewaySubText.setText(R.string.network_tap_to_join);
        activity.showToastById(R.string.network_left);
    }

    @Override
    public void onFailure(ApiError error) {
        super.onFailure(error);
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.dismissLoadingDialog();
    }
}
