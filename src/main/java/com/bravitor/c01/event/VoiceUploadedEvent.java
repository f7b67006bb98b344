package com.bravitor.c01.event;

/**
 * The voice list reloads as for a RefreshVoiceListEvent.
 */
public class VoiceUploadedEvent extends RefreshVoiceListEvent {
}
