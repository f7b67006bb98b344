/*
 * Runs whenever the smart-link progress dialog closes. It detaches the fragment from the linker,
 * stops the linker and clears connecting so that startConfig can run again.
 */
package com.bravitor.c01.pairing;

import android.content.DialogInterface;


class DismissListener implements DialogInterface.OnDismissListener {
    final SmartLinkFragment owner;

    DismissListener(com.bravitor.c01.pairing.SmartLinkFragment smartLinkFragment) {
        owner = smartLinkFragment;
    }

    public void onDismiss(DialogInterface dialog) {
        this.owner.smartLink.setOnSmartLinkListener(null);
        this.owner.smartLink.stop();
        this.owner.connecting = false;
    }
}
