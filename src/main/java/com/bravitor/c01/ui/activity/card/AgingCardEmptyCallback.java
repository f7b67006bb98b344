/*
 * Network result callback for the aging-card screen that ignores the outcome: its success, start
 * and finish hooks are empty, and it keeps nothing but the activity it was built with.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class AgingCardEmptyCallback extends ResultCallback<ApiError> {
    final AgingCardContentActivity activity;

    AgingCardEmptyCallback(AgingCardContentActivity cardActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = cardActivity;
    }

    @Override
    public void onSuccess(ApiError data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
