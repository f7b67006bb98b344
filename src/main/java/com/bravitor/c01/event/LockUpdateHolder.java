/*
 * Wraps one Lock, set by the constructor and read back through getLock, with no setter.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

public class LockUpdateHolder {
    private Lock lock;

    public LockUpdateHolder(Lock lock) {
        this.lock = lock;
    }

    public Lock getLock() {
        return lock;
    }
}
