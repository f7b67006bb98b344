/*
 * Retry button handler for the timeout dialog; startConfig rechecks the SSID, password and band
 * before starting again.
 */
package com.bravitor.c01.pairing;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final SmartLinkFragment owner;

    RetryClickListener(SmartLinkFragment smartLinkFragment) {
        owner = smartLinkFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.owner.startConfig();
    }
}
