/*
 * Success path of Wi-Fi matching: closes the progress dialog, clears the connecting flag and shows
 * a successful result with an empty message, in that order.
 */
package com.bravitor.ui.activity.gateway;

class WifiMatchDoneRunnable implements Runnable {
    final GatewayWifiMatchActivity activity;

    WifiMatchDoneRunnable(GatewayWifiMatchActivity gatewayWifiMatchActivity) {

        this.activity = gatewayWifiMatchActivity;
    }

    @Override
    public void run() {
        activity.progressDialog.dismiss();
        activity.connecting = false;
        activity.showResult(true, "");
    }
}
