package com.bravitor.c01.event;

/**
 * Password screens reload as for a PasswordChangedEvent.
 */
public class PasswordUpdateEvent extends PasswordChangedEvent {
}
