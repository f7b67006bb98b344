/*
 * Result callback whose onFinish and onSuccess are empty, so a request sent with it changes
 * nothing on this screen when it succeeds.
 */
package com.bravitor.app.ui.activity.password;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class CycleEmptyCallback extends ResultCallback<ApiError> {
    final CyclePasswordContentActivity activity;

    CycleEmptyCallback(CyclePasswordContentActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(ApiError content) {
    }
}
