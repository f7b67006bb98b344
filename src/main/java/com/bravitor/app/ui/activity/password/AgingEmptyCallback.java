/*
 * Result callback for a request whose outcome this screen ignores: finish and success both do
 * nothing, and failure is left to ResultCallback's own handling.
 */
package com.bravitor.app.ui.activity.password;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class AgingEmptyCallback extends ResultCallback<ApiError> {
    final AgingPasswordContentActivity activity;

    AgingEmptyCallback(AgingPasswordContentActivity activity, BaseActivity baseActivity) {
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
