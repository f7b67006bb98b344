/*
 * Dialog button listener that calls showResult(true, ""), the same call WifiMatchDoneRunnable
 * makes after a successful match.
 */
package com.bravitor.ui.activity.gateway;

import android.content.DialogInterface;

class WifiMatchRetryClickListener implements DialogInterface.OnClickListener {
    final GatewayWifiMatchActivity activity;

    WifiMatchRetryClickListener(GatewayWifiMatchActivity gatewayWifiMatchActivity) {

        this.activity = gatewayWifiMatchActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.showResult(true, "");
    }
}
