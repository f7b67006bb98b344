/*
 * Loads the locks bound to a gateway into the bound-lock screen's adapter and reports errors as
 * toasts. When its onStart hook runs, it ends the screen's refresh indicator through
 * completeRefresh.
 */
package com.bravitor.ui.activity.gateway;

import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GatewayBoundDeviceResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 说明 加载所有的门锁的回调接口
 */

class GatewayBoundLockCallback extends ResultCallback<GatewayBoundDeviceResult> {
    final GatewayBoundLockActivity activity;

    GatewayBoundLockCallback(GatewayBoundLockActivity gatewayBoundLockActivity, BaseActivity myGatewayActivity) {
        super(myGatewayActivity);
        this.activity = gatewayBoundLockActivity;
    }

    @Override
    public void onSuccess(GatewayBoundDeviceResult data) {
        // A null response keeps the list that is already shown.
        if (data != null) {
            // The whole list from the response is handed to the adapter in one call, not merged
            // item by item.
            ArrayList<Lock> locks = data.getData();
            //                    清空旧数据，再添加新数据
            activity.lockAdapter.setData(locks);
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
        activity.completeRefresh();
    }
}
