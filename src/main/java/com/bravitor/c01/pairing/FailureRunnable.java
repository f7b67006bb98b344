package com.bravitor.c01.pairing;

import drarolin.com.bravitor.R;

class FailureRunnable implements Runnable {
    final SmartLinkFragment owner;

    FailureRunnable(SmartLinkFragment smartLinkFragment) {
        owner = smartLinkFragment;
    }

    /**
     * This is posted from SmartLinkFragment.onTimeOut(). After the dialog closes, showWifiDialog is called
     * to offer a retry.
     */
    public void run() {
        this.owner.showToastById(R.string.msg_smartlink_wifi_config_timeout);
        this.owner.progressDialog.dismiss();
        this.owner.connecting = false;
        this.owner.showWifiDialog();
    }
}
