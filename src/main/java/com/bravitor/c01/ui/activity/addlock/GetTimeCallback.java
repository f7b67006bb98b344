/*
 * Passes the server time to the activity: on success the time value is sent to the activity's
 * handler as message 3. On failure the base handling runs, then the loading dialog is dismissed
 * and the error text shown.
 */
package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.c01.httpresult.GetTimeResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * @description: 获取网络时间回调
 **/
class GetTimeCallback extends ResultCallback<GetTimeResult> {

    private AddLockActivity activity;

    GetTimeCallback(AddLockActivity activity, BaseActivity softActivity) {
        super(softActivity);

        this.activity = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onSuccess(GetTimeResult timeResult) {
        // A null result or a missing data block ends silently, with no message and no dialog
        // change.
        if (timeResult != null) {
            GetTimeResult.TimeData timeData = timeResult.getData();
            if (timeData == null) {
                return;
            }
            long time = timeData.getTime();
            // The long time is boxed into the Message's obj field as a Long.
            activity.handler.obtainMessage(3, time).sendToTarget();
        }
    }

    @Override
    public void onFailure(ApiError error) {
        super.onFailure(error);
        activity.dismissLoadingDialog();
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
