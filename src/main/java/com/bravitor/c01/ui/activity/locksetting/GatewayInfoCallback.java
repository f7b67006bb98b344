/*
 * Receives the gateway details for LockSettingActivity and stores them in the activity's gateway
 * field, then reveals the firmware version text when an update is available. A null result leaves
 * the previous gateway value untouched. Failures show the message for the error code, and onStart
 * closes the progress dialog.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.view.View;

import com.bravitor.c01.httpresult.GetGatewayResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.VersionUtils;

class GatewayInfoCallback extends ResultCallback<GetGatewayResult> {

    final LockSettingActivity activity;

    GatewayInfoCallback(LockSettingActivity activity, BaseActivity baseActivity){
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(GetGatewayResult object) {
        if (object != null) {
            activity.gateway = object.getData();
            // The label is shown only when status is 1 and at least one of the mcu, zb or wifi
            // versions is lower than its new version. Nothing here hides it again, so a label made
            // visible earlier stays visible.
            if (activity.gateway != null && 1 == activity.gateway.getStatus() &&
                    (VersionUtils.isVersionLower(activity.gateway.getMcu_ver(), activity.gateway.getNew_mcu_ver()) ||
                            VersionUtils.isVersionLower(activity.gateway.getZb_ver(), activity.gateway.getNew_zb_ver()) ||
                            VersionUtils.isVersionLower(activity.gateway.getWifi_ver(), activity.gateway.getNew_wifi_ver()))) {
                activity.firmwareVersionText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.dismissProgressDialog();
    }
}
