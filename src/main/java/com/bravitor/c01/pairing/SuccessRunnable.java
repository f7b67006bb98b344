/*
 * Runs on the UI thread after the linker reports completion. It hides the keyboard, shows a toast
 * and closes the progress dialog, which also stops the linker, then passes control on through the
 * fragment's callback.
 */
package com.bravitor.c01.pairing;

import com.bravitor.c01.util.KeyboardUtils;

import drarolin.com.bravitor.R;

class SuccessRunnable implements Runnable {
    final SmartLinkFragment owner;

    SuccessRunnable(com.bravitor.c01.pairing.SmartLinkFragment smartLinkFragment) {
        owner = smartLinkFragment;
    }

    public void run() {
        KeyboardUtils.hideKeyboard(this.owner.connectButton);
        this.owner.showToastById(R.string.msg_smartlink_wifi_config_completed);
        this.owner.progressDialog.dismiss();
        this.owner.connecting = false;
        if (this.owner.listener != null) {
            this.owner.listener.onTrigger();
        }
    }
}
