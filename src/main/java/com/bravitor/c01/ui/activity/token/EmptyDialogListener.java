/*
 * Positive-button listener for the token list's delete-confirmation dialog; it keeps a reference
 * to that list activity.
 */
package com.bravitor.c01.ui.activity.token;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
    final TokenManagerActivitySwipeAdapter activity;

    EmptyDialogListener(TokenManagerActivitySwipeAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
