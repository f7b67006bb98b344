/*
 * Handles the server reply to saving a wrist's permission after the wrist was added. On success it
 * posts the activity's wrist through the default EventBus and shows the granted toast. On failure
 * it shows the message looked up from the error code. Unlike the save callback for the permission
 * screen, this one leaves the activity open.
 */
package com.bravitor.ui.activity.wrist;

import com.bravitor.c01.R;
import com.bravitor.c01.event.WristHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class WristSetPermissionAfterAddSaveCallback extends ResultCallback {
    final WristSetPermissionAfterAddActivity permissionActivity;

    WristSetPermissionAfterAddSaveCallback(WristSetPermissionAfterAddActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.permissionActivity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        onSaveSuccess((ApiError) result);
    }

    public void onSaveSuccess(ApiError result) {
        EventBus.getDefault().post(new WristHolder(permissionActivity.wrist));
        permissionActivity.showToastById(R.string.wrist_permission_granted);
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            permissionActivity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
