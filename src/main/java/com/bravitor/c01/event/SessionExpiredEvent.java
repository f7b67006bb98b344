package com.bravitor.c01.event;

/**
 * Posted sticky when the server reports an expired session; delivered as a LoginOutEvent.
 */
public class SessionExpiredEvent extends LoginOutEvent {
}
