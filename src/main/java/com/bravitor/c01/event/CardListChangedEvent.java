package com.bravitor.c01.event;

/**
 * A card list change; card screens reload as for a CardChangedEvent.
 */
public class CardListChangedEvent extends CardChangedEvent {
}
