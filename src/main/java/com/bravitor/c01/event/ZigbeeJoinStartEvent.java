/*
 * Wraps one Lock, set once by the constructor; no getter is declared.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

public class ZigbeeJoinStartEvent {
    private Lock lock;

    public ZigbeeJoinStartEvent(Lock lock) {
        this.lock = lock;
    }
}
