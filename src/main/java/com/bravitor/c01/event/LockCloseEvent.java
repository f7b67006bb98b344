package com.bravitor.c01.event;

/**
 * Closing the screens of a lock also ends its permission management (a transfer removes the lock).
 */
public class LockCloseEvent extends PermissionTransferEvent {
}
