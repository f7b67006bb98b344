package com.hiflying.smartlink;

import android.content.Context;

/**
 * Stand-in for HiFlying SmartLink (ISmartLinker, obfuscated name kept): sends a Wi-Fi module the
 * network name and password.
 */
public interface s {

    /** Sets the listener (null removes it). */
    void a(t listener);

    /** Sets the key sent along with the credentials. */
    void a(String key);

    /** Starts sending password and SSID until a module answers or the time runs out. */
    void a(Context context, String password, String ssid);

    void stop();
}
