package com.bravitor.c01.event;

/**
 * A lock is gone from the account: the lock list reloads and the lock's home closes.
 */
public class DeleteLockEvent {
}
