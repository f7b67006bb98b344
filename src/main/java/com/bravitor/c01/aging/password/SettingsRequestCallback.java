/*
 * Callback for the cycle-password upload. Its start, finish and success hooks are empty, so only
 * ResultCallback's own handling runs.
 */
package com.bravitor.c01.aging.password;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class SettingsRequestCallback extends ResultCallback<ApiError> {

    final CyclePasswordFragment settings;

    SettingsRequestCallback(CyclePasswordFragment settings, BaseFragment baseFragment) {
        super(baseFragment);
        this.settings = settings;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(ApiError apiError) {

    }
}
