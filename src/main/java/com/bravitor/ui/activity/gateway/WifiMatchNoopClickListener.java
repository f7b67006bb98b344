/*
 * Dialog button listener that does nothing itself; a click has no effect beyond what the dialog
 * does on any button press.
 */
package com.bravitor.ui.activity.gateway;

import android.content.DialogInterface;

class WifiMatchNoopClickListener implements DialogInterface.OnClickListener {
    final GatewayWifiMatchActivity activity;

    WifiMatchNoopClickListener(GatewayWifiMatchActivity gatewayWifiMatchActivity) {

        this.activity = gatewayWifiMatchActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
