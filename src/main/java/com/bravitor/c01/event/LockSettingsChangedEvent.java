package com.bravitor.c01.event;

/**
 * Carries no data; only its type is used.
 */
public class LockSettingsChangedEvent {
}
