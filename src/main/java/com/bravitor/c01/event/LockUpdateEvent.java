package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

/**
 * Lock info from the server; delivered as a LockInfoEvent.
 */
public class LockUpdateEvent extends LockInfoEvent {
    public LockUpdateEvent(Lock lock) {
        super(lock);
    }
}
