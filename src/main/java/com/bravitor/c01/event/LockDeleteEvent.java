package com.bravitor.c01.event;

/**
 * A lock was deleted; delivered as a DeleteLockEvent.
 */
public class LockDeleteEvent extends DeleteLockEvent {
}
