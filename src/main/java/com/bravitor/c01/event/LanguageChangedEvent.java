package com.bravitor.c01.event;

/**
 * Carries no data; only its type is used. Posted after the app language changed; as a
 * PermissionChangeEvent it reaches MainActivity, which rebuilds the home screen in that language.
 */
public class LanguageChangedEvent extends PermissionChangeEvent {
}
