package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

/**
 * Holds one Lock set at construction; with no setter, it never changes.
 */
public class LockInfoEvent {
    private Lock lock;

    public LockInfoEvent(Lock lock) {
        this.lock = lock;
    }

    public Lock getLock() {
        return lock;
    }
}
