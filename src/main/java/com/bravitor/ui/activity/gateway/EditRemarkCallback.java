/*
 * Finishes a gateway rename. On success it writes the new name into the edit screen's gateway and
 * posts the updated gateway on the default EventBus, so subscribers to GatewayHolder such as
 * MyGatewayActivity refresh their labels. It then closes the edit screen.
 */
package com.bravitor.ui.activity.gateway;

import com.bravitor.c01.event.GatewayHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 说明 编辑网关备注回调类
 */
class EditRemarkCallback extends ResultCallback {
    final EditGatewayRemarkActivity activity;
    /**
     * The name sent in the request; it is applied locally only after the server reports success.
     */
    final String name;

    EditRemarkCallback(EditGatewayRemarkActivity gatewayRemarkActivity, BaseActivity editGatewayRemarkActivity, String fixName) {
        super(editGatewayRemarkActivity);
        this.activity = gatewayRemarkActivity;
        this.name = fixName;
    }

    @Override
    public void onSuccess(Object data) {
        onEditSuccess((ApiError) data);
    }

    public void onEditSuccess(ApiError data) {
        activity.gateway.setGateway_name(name);
        // Posted before finish(), while the activity's gateway already holds the new name.
        EventBus.getDefault().post(new GatewayHolder(activity.gateway));

        if (data != null) {
            activity.showToast(ErrorMessages.getMessage(data.getCode()));
        }

        activity.finish();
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
