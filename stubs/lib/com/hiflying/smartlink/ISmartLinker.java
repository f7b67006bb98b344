package com.hiflying.smartlink;

import android.content.Context;

/**
 * Stand-in for HiFlying SmartLink's ISmartLinker: sends a Wi-Fi module the
 * network name and password.
 */
public interface ISmartLinker {

    /** Sets the listener (null removes it). */
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    /** Sets the key sent along with the credentials. */
    void setOthers(String key);

    /** Starts sending password and SSID until a module answers or the time runs out. */
    void start(Context context, String password, String ssid);

    void stop();
}
