package com.bravitor.c01.event;

/**
 * A fingerprint update; fingerprint screens reload as for a FingerprintChangedEvent.
 */
public class FingerprintUpdateEvent extends FingerprintChangedEvent {
}
