/*
 * Empty click handler; the dialog still closes on this button, so DismissListener does the
 * stopping.
 */
package com.bravitor.c01.pairing;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final SmartLinkFragment owner;

    NoOpClickListener(com.bravitor.c01.pairing.SmartLinkFragment smartLinkFragment) {
        owner = smartLinkFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
