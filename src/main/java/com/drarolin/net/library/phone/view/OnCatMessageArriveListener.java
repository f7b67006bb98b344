package com.drarolin.net.library.phone.view;

/**
 * Listener type for cat-eye messages that the SDK entry point can hold; it declares no callbacks.
 */
public interface OnCatMessageArriveListener {
}
