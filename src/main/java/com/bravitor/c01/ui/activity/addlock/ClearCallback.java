/*
 * Activity callback for a server request. Success unfreezes the user through the activity, and
 * failure shows the server's error text. onStart and onFailure both dismiss the loading dialog.
 */
package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.c01.R;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * @description: 请求删除锁对应的用户信息
 **/
class ClearCallback extends ResultCallback {

    private AddLockActivity activity;

    ClearCallback(AddLockActivity activity, BaseActivity softActivity) {
        super(softActivity);

        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(Object result) {
        handleSuccess((ApiError) result);
    }

    /**
     * The ApiError argument is not read; success only triggers unfreezeUser.
     */
    public void handleSuccess(ApiError error) {
        activity.unfreezeUser();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
        activity.dismissLoadingDialog();
    }

    /**
     * Shows the network-error toast, dismisses the dialog and drops the BLE link. The disconnect
     * is skipped only when deviceManager is null.
     */
    @Override
    public void onFinish() {
        activity.showToastById(R.string.toast_del_设置_network_error);
        activity.dismissLoadingDialog();
        if (activity.deviceManager != null) {
            // 清理设备状态
            activity.deviceManager.disconnect();
        }
    }
}
