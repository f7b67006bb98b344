package com.bravitor.c01.ui.activity.fingerprint;

import android.view.View;

/**
 * A click on the content opens the remark input on the owning activity.
 */
class FingerprintContentClickListener implements View.OnClickListener {

    private final FingerprintContentActivity activity;

    FingerprintContentClickListener(FingerprintContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showRemarkInput();
    }
}
