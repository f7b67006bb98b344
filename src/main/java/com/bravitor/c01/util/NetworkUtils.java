/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager,
 * reached through the application object, about the active network. isConnected,
 * isNetworkConnected and isAvailable only return isNetworkAvailable's result. isWifiConnected
 * repeats the same lookup and also requires the active network to be Wi-Fi.
 */
package com.bravitor.c01.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravitor.c01.application.BaseApplication;

/**
 * Connectivity of the phone, read from ConnectivityManager.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // returns false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network is checked, so a connected Wi-Fi that is not the active network
        // still gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
