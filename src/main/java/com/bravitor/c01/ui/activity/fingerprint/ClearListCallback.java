/*
 * Request callback that empties the manager screen's fingerprints list when the request starts,
 * and does nothing on success, failure or finish.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class ClearListCallback extends ResultCallback<ApiError> {

    private final FingerprintManagerActivity activity;

    ClearListCallback(FingerprintManagerActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // The size check only skips clear() on a list that is already empty, so the outcome is the
        // same either way.
        if (activity.fingerprints.size() > 0) {
            activity.fingerprints.clear();
        }
    }

    @Override
    public void onSuccess(ApiError result) {

    }

    @Override
    public void onFailure(ApiError error) {

    }

    @Override
    public void onFinish() {

    }


}
