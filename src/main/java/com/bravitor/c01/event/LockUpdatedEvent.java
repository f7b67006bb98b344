package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

/**
 * The lock after a gateway change; delivered as a GatewayChangeEvent.
 */
public class LockUpdatedEvent extends GatewayChangeEvent {
    public LockUpdatedEvent(Lock lock) {
        super(lock);
    }
}
