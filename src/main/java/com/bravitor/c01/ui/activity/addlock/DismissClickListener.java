/*
 * Dialog button handler whose only effect is dismissing the dialog it was clicked in.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ScanQRActivity activity;

    DismissClickListener(ScanQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
