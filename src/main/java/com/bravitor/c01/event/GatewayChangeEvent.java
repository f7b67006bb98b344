/*
 * Wraps one Lock, set by the constructor and read back through getLock, with no setter.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

public class GatewayChangeEvent {
    private Lock lock;

    public GatewayChangeEvent(Lock lock) {
        this.lock = lock;
    }

    public Lock getLock() {
        return lock;
    }
}
