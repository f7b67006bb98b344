/*
 * Handles the reply to the request that starts a gateway upgrade. Success switches the upgrade
 * screen to state 1, the same state used when a state check reports an upgrade in progress.
 * Failure shows the server's error message as a toast.
 */
package com.bravitor.ui.activity.gateway;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * 说明  开始升级
 */
class UpgradeStartCallback extends ResultCallback {
    final GatewayUpgradeActivity activity;

    UpgradeStartCallback(GatewayUpgradeActivity gatewayUpgradeActivity, BaseActivity activity) {
        super(activity);
        this.activity = gatewayUpgradeActivity;
    }

    @Override
    public void onSuccess(Object data) {
        onUpgradeSuccess((ApiError) data);
    }

    public void onUpgradeSuccess(ApiError data) {
        // The returned ApiError is not read; any successful reply switches the state.
        activity.showState(1);
    }

    @Override
    public void onFailure(ApiError data) {
        if (data != null) {
            activity.showToast(ErrorMessages.getMessage(data.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.dismissProgressDialog();
    }
}
