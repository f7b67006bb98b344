/*
 * Wraps one Lock, set once by the constructor; no getter is declared.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

public class DeleteLockFailedEvent {
    private Lock lock;

    public DeleteLockFailedEvent(Lock lock) {
        this.lock = lock;
    }
}
