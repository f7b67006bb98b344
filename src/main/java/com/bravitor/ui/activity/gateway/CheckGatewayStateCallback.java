/*
 * Handles the reply to a gateway state check for the upgrade screen and turns it into a screen
 * state through showState. Status 0 means the gateway is idle; the current and new versions of its
 * three modules are then compared to choose between state 2 (an upgrade is available) and state 0.
 * Status 1 maps to state 1 (upgrading). A failed request shows the server's error message as a
 * toast.
 */
package com.bravitor.ui.activity.gateway;

import com.bravitor.c01.httpresult.CheckGatewayStateResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.VersionUtils;

/**
 * 说明 检测网关状态
 */
class CheckGatewayStateCallback extends ResultCallback<CheckGatewayStateResult> {
    final GatewayUpgradeActivity activity;

    CheckGatewayStateCallback(GatewayUpgradeActivity gatewayUpgradeActivity, BaseActivity activity) {
        super(activity);
        this.activity = gatewayUpgradeActivity;
    }

    @Override
    public void onSuccess(CheckGatewayStateResult data) {
        if (data == null) {
            return;
        }

        CheckGatewayStateResult.CheckResult result = data.getData();
        if (null == result) {
            return;
        }
        boolean updateNeeded;
        // Status values other than 0 and 1 leave the screen state as it is.
        switch (result.getStatus()) {
            case 0:
                //检测版本更新
                updateNeeded = VersionUtils.isVersionLower(activity.gateway.getMcu_ver(), activity.gateway.getNew_mcu_ver()) || VersionUtils.isVersionLower(activity.gateway.getZb_ver(), activity.gateway.getNew_zb_ver()) || VersionUtils.isVersionLower(activity.gateway.getWifi_ver(), activity.gateway.getNew_wifi_ver());
                // One module being behind is enough: an older zb version with current mcu and wifi
                // versions still gives state 2.
                if (updateNeeded) {
                    activity.showState(2);
                } else {
                    activity.showState(0);
                }
                break;
            case 1://升级中
                activity.showState(1);
                break;
            default:
        }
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
