/*
 * Ends a Wi-Fi matching attempt when its dialog is dismissed.
 */
package com.bravitor.ui.activity.gateway;

import android.content.DialogInterface;

//关闭匹配wifi页面时停止监听
class WifiMatchDismissListener implements DialogInterface.OnDismissListener {
    final GatewayWifiMatchActivity activity;

    WifiMatchDismissListener(GatewayWifiMatchActivity gatewayWifiMatchActivity) {

        this.activity = gatewayWifiMatchActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The listener is cleared before stop so the screen receives no more smart link callbacks;
        // connecting is then reset to false.
        activity.smartLink.setOnSmartLinkListener(null);
        activity.smartLink.stop();
        activity.connecting = false;
    }
}
