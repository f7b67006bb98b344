package com.bravitor.c01.ui.activity.fingerprint;

import android.os.Bundle;
import android.view.View;

class AddFingerprintClickListener implements View.OnClickListener {

    private final FingerprintManagerActivity activity;

    AddFingerprintClickListener(FingerprintManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Open rows are closed before the add screen opens. The lock travels as "EXTRA_LOCK",
        // so it must be Serializable.
        if (activity.adapter != null) {
            activity.adapter.closeAllExcept(null);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(AddFingerprintActivity.class, extras);
    }
}
