/*
 * Dialog button listener that asks the manager screen to delete the fingerprint it was built with.
 * The which argument is ignored, so any button it is set on triggers requestDelete.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import android.content.DialogInterface;

import com.bravitor.c01.greendao.Fingerprint;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final FingerprintManagerActivity activity;
    private final Fingerprint fingerprint;

    DeleteConfirmListener(FingerprintManagerActivity activity, Fingerprint fingerprint) {
        this.activity = activity;
        this.fingerprint = fingerprint;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestDelete(fingerprint);
    }
}
