/*
 * Starts the activity's scanAnimation on its iconView each time it runs; as a Runnable it can be
 * posted for later.
 */
package com.bravitor.c01.ui.activity.addlock;

/**
 * @description: 扫描动画
 **/
class ScanAnimationRunnable implements Runnable {

    private ScanLockActivity activity;

    ScanAnimationRunnable(ScanLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.iconView.startAnimation(activity.scanAnimation);
    }
}
