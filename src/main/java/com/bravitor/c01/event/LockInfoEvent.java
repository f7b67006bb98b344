package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

/**
 * A lock's info from the server; delivered as a LockUpdateHolder too.
 */
public class LockInfoEvent extends LockUpdateHolder {

    public LockInfoEvent(Lock lock) {
        super(lock);
    }
}
