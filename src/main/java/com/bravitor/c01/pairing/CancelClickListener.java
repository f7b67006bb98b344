/*
 * Dialog button handler that passes control on through the owning SmartLinkFragment's callback by
 * calling onTrigger, and does nothing when no callback is set.
 */
package com.bravitor.c01.pairing;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SmartLinkFragment owner;

    CancelClickListener(SmartLinkFragment smartLinkFragment) {
        owner = smartLinkFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.owner.listener != null) {
            this.owner.listener.onTrigger();
        }
    }
}
