/*
 * Request callback for the add-fingerprint screen whose success, start and finish hooks are all
 * empty. onFailure is not overridden, so failures get whatever the ResultCallback base does.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class AddFingerprintRequestCallback extends ResultCallback<ApiError> {

    private final AddFingerprintActivity activity;

    AddFingerprintRequestCallback(AddFingerprintActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiError result) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }
}
