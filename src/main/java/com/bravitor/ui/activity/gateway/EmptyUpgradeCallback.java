/*
 * Callback for an upgrade-related request whose result is ignored. Its start, finish and success
 * hooks are all empty, so no progress dialog is dismissed and nothing on screen changes. onFailure
 * is not overridden and keeps ResultCallback's own handling.
 */
package com.bravitor.ui.activity.gateway;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class EmptyUpgradeCallback extends ResultCallback<ApiError> {
    final GatewayUpgradeActivity activity;

    EmptyUpgradeCallback(GatewayUpgradeActivity gatewayUpgradeActivity, BaseActivity activity) {
        super(activity);
        this.activity = gatewayUpgradeActivity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(ApiError data) {
    }
}
