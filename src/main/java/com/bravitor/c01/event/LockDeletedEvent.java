package com.bravitor.c01.event;

/**
 * A lock was deleted or handed on; delivered as a DeleteLockEvent.
 */
public class LockDeletedEvent extends DeleteLockEvent {
}
