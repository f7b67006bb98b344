package com.bravitor.c01.ui.activity;

import com.bravitor.c01.greendao.Lock;

import java.util.List;

/**
 * Queries drarolinService for each lock's online state by sn. The list must hold only Lock objects,
 * and the service must already exist.
 */
class OnlineCheckRunnable implements Runnable {
    final LockListCallback lockListCallback;
    final List locks;

    OnlineCheckRunnable(LockListCallback lockListCallback, List netLocks) {
        this.lockListCallback = lockListCallback;
        this.locks = netLocks;
    }

    @Override
    public void run() {
        for (Lock lock : (List<Lock>) locks) {
            lockListCallback.mainActivity.drarolinService.isDeviceOnline(lock.getSn());
        }
    }
}
