package com.bravitor.c01.ui.activity.fingerprint;

import android.view.View;

/**
 * The confirm button of the delete dialog starts deleting the fingerprint on the lock.
 */
class FingerprintContentClickListener implements View.OnClickListener {

    private final FingerprintContentActivity activity;

    FingerprintContentClickListener(FingerprintContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteFingerprint();
    }
}
