/*
 * Handles a server reply. Success makes the activity reload its recent data. Failure shows the
 * message for the error code and dismisses the progress dialog. onFinish also dismisses the dialog
 * after the superclass handling.
 */
package com.bravitor.ui.activity.wrist;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class WristSportDataRefreshCallback extends ResultCallback {
    final WristSportDataActivity sportDataActivity;

    WristSportDataRefreshCallback(WristSportDataActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.sportDataActivity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        onRefreshSuccess((ApiError) result);
    }

    public void onRefreshSuccess(ApiError data) {
        this.sportDataActivity.loadRecentData();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            this.sportDataActivity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
        this.sportDataActivity.dismissProgressDialog();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        this.sportDataActivity.dismissProgressDialog();
    }
}
