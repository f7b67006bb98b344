/*
 * Sorts a saved Wi-Fi configuration into one of four security constants and tells whether a
 * frequency lies in the 5 GHz band.
 */
package com.bravitor.c01.util;

import android.net.wifi.WifiConfiguration;

/**
 * Wi-Fi facts the network setup needs.
 */
public class WifiUtils {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /**
     * The checks run in priority order: WPA-PSK first, then WPA-EAP or IEEE 802.1X, then a present
     * first WEP key; a configuration with none of these counts as open.
     */
    public static int getSecurityType(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * frequency in MHz; the lock's module joins 2.4 GHz networks only.
     */
    public static boolean isFiveGHzChannel(int frequency) {
        // Both bounds are exclusive, so 2412 gives false and 5180 gives true.
        return frequency > 4900 && frequency < 5900;
    }
}
