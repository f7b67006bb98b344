/*
 * Timer task for upgrade progress polling. Each time its Timer fires, it calls queryUploadProgress
 * on the Timer's background thread rather than the UI thread.
 */
package com.bravitor.ui.activity.gateway;

import java.util.TimerTask;

//查看网关当前状态
class StatusPollTask extends TimerTask {
    final GatewayUpgradeActivity activity;

    StatusPollTask(GatewayUpgradeActivity gatewayUpgradeActivity) {
        this.activity = gatewayUpgradeActivity;
    }

    @Override
    public void run() {
        activity.queryUploadProgress();
    }
}
