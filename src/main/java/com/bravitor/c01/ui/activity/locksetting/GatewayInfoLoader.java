/*
 * Runnable that calls LockSettingActivity.loadGatewayInfo each time it runs, so that load can be
 * posted or scheduled.
 */
package com.bravitor.c01.ui.activity.locksetting;

class GatewayInfoLoader implements Runnable {
    final LockSettingActivity activity;

    GatewayInfoLoader(LockSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadGatewayInfo();
    }
}
