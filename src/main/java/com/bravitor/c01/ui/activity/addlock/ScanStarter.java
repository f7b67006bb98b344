/*
 * When run, hands the activity's current lockList to its list adapter so the scan list shows it.
 */
package com.bravitor.c01.ui.activity.addlock;

class ScanStarter implements Runnable {
    final ScanLockActivity activity;

    ScanStarter(ScanLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.setData(activity.lockList);
    }
}
