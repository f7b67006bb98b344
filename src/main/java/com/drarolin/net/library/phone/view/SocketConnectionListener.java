package com.drarolin.net.library.phone.view;

/**
 * Listener type for the device socket that the SDK entry point can hold; it declares no callbacks.
 */
public interface SocketConnectionListener {
}
