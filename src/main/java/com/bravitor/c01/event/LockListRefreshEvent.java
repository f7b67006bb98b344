package com.bravitor.c01.event;

/**
 * The account's locks changed on the cloud (a lock bound or activated, a push): the lock list reloads.
 */
public class LockListRefreshEvent {
}
