package com.bravitor.c01.event;

/**
 * Posted after a login elsewhere succeeded; closes the login screen as a FinishLoginEvent.
 */
public class LoginSuccessEvent extends FinishLoginEvent {
}
