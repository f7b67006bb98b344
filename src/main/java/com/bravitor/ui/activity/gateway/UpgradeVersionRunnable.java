/*
 * Runnable that re-runs the upgrade screen's update status check through checkUpdateStatus each
 * time it runs.
 */
package com.bravitor.ui.activity.gateway;

class UpgradeVersionRunnable implements Runnable {
    final GatewayUpgradeActivity activity;

    UpgradeVersionRunnable(GatewayUpgradeActivity gatewayUpgradeActivity) {
        this.activity = gatewayUpgradeActivity;
    }

    @Override
    public void run() {
        activity.checkUpdateStatus();
    }
}
