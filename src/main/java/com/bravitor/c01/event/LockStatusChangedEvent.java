package com.bravitor.c01.event;

/**
 * A lock changed state on the server; the lock list reloads.
 */
public class LockStatusChangedEvent extends LockListRefreshEvent {
}
