/*
 * Runnable that starts the upgrade screen's progress polling again through startPolling each time
 * it runs.
 */
package com.bravitor.ui.activity.gateway;

class UpgradeRetryRunnable implements Runnable {
    final GatewayUpgradeActivity activity;

    UpgradeRetryRunnable(GatewayUpgradeActivity gatewayUpgradeActivity) {
        this.activity = gatewayUpgradeActivity;
    }

    @Override
    public void run() {
        activity.startPolling();
    }
}
