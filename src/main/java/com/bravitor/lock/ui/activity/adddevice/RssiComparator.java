/*
 * Orders locks by descending RSSI: for -50 and -80, compare returns -30, so -50 comes first.
 */
package com.bravitor.lock.ui.activity.adddevice;

import com.bravitor.c01.greendao.Lock;

import java.util.Comparator;

class RssiComparator implements Comparator<Lock> {
    final DevicesListActivity activity;
    RssiComparator(DevicesListActivity activity) {
        this.activity = activity;
    }
    @Override
    public int compare(Lock lock, Lock lock2) {
        return lock2.getRssi() - lock.getRssi();
    }
}
