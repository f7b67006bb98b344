/*
 * A java.util.TimerTask; each run calls fetchLockInfo on the lock manager activity, on the timer's
 * thread.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import java.util.TimerTask;

class LockManagerRefreshTask extends TimerTask {

    final LockManagerActivity activity;

    LockManagerRefreshTask(LockManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchLockInfo();
    }
}
