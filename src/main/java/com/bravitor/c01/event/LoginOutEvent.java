package com.bravitor.c01.event;

/**
 * The session has ended; subscribers of FinishEvent receive it too.
 */
public class LoginOutEvent extends FinishEvent {
}
