/*
 * Request callback for the manager screen whose success and finish hooks do nothing. onStart and
 * onFailure are not overridden, so those events get the ResultCallback base behaviour.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class FingerprintManagerRequestCallback extends ResultCallback<ApiError> {

    private final FingerprintManagerActivity activity;

    FingerprintManagerRequestCallback(FingerprintManagerActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiError result) {
    }

    @Override
    public void onFinish() {

    }
}
