/*
 * Failure path of Wi-Fi matching: shows a failure toast, closes the progress dialog, clears the
 * connecting flag and then opens the exit dialog.
 */
package com.bravitor.ui.activity.gateway;

import com.bravitor.c01.R;

class WifiMatchFailedRunnable implements Runnable {
    final GatewayWifiMatchActivity activity;

    WifiMatchFailedRunnable(GatewayWifiMatchActivity gatewayWifiMatchActivity) {

        this.activity = gatewayWifiMatchActivity;
    }

    @Override
    public void run() {
        activity.showToastById(R.string.smart_link_failed);
        activity.progressDialog.dismiss();
        activity.connecting = false;
        activity.showExitDialog();
    }
}
