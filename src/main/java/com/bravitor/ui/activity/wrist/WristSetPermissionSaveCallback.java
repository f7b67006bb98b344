/*
 * Handles the server reply to saving a wrist permission change. On success it posts the activity's
 * wrist through the default EventBus and shows a toast chosen by operationType: 1 shows granted, 2
 * shows removed, and any other value shows no toast. It then finishes the activity in every
 * success case. On failure it shows the message for the error code and leaves the activity open.
 */
package com.bravitor.ui.activity.wrist;

import com.bravitor.c01.R;
import com.bravitor.c01.event.WristHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class WristSetPermissionSaveCallback extends ResultCallback {
    final WristSetPermissionActivity permissionActivity;

    WristSetPermissionSaveCallback(WristSetPermissionActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.permissionActivity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        onSaveSuccess((ApiError) result);
    }

    public void onSaveSuccess(ApiError result) {
        EventBus.getDefault().post(new WristHolder(permissionActivity.wrist));
        if (permissionActivity.operationType == 1) {
            permissionActivity.showToastById(R.string.wrist_permission_granted);
        } else if (permissionActivity.operationType == 2) {
            permissionActivity.showToastById(R.string.wrist_permission_removed);
        }
        permissionActivity.finish();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            permissionActivity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
