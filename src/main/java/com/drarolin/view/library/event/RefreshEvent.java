/*
 * Empty event; only its class identifies it.
 */
package com.drarolin.view.library.event;

public class RefreshEvent {
}
