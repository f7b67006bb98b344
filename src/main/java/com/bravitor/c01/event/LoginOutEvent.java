package com.bravitor.c01.event;

/**
 * The session has ended (signed out, or the cloud no longer knows the token).
 */
public class LoginOutEvent {
}
