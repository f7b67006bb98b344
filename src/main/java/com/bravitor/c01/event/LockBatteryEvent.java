/*
 * Wraps one Lock, set once by the constructor; no getter is declared.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

public class LockBatteryEvent {
    private Lock lock;

    public LockBatteryEvent(Lock lock) {
        this.lock = lock;
    }
}
