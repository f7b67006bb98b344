/*
 * Responds to any dialog button, whatever its index, by calling showProgressPanel on
 * GatewayWifiMatchActivity and then making its progressPanel visible.
 */
package com.bravitor.ui.activity.gateway;

import android.content.DialogInterface;
import android.view.View;

/** 对话框点击事件 */
class WifiMatchDialogClickListener implements DialogInterface.OnClickListener {

    final GatewayWifiMatchActivity activity;

    WifiMatchDialogClickListener(GatewayWifiMatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgressPanel();
        activity.progressPanel.setVisibility(View.VISIBLE);
    }
}
