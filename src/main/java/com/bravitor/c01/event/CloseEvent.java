/*
 * Empty final marker class; ResultCallback.onError posts an instance to the default EventBus.
 */
package com.bravitor.c01.event;

public final class CloseEvent {
}
