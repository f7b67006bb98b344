package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * Once the server confirms the deletion, the voices bound to the fingerprint captured at
 * construction are looked up and deleted through the activity.
 */
class DeleteFingerprintCallback extends ResultCallback<ApiError> {

    private final FingerprintContentActivity activity;
    private final Fingerprint fingerprint;

    DeleteFingerprintCallback(FingerprintContentActivity activity, BaseActivity baseActivity,
                              Fingerprint fingerprint) {
        super(baseActivity);
        this.activity = activity;
        this.fingerprint = fingerprint;
    }

    @Override
    public void onSuccess(ApiError result) {
        activity.fetchVoices(fingerprint);
    }

    @Override
    public void onFinish() {

    }
}
