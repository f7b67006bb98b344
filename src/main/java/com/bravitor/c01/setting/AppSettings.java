package com.bravitor.c01.setting;

import com.bravitor.c01.prefs.UserSession;

/**
 * Read access to the signed-in user's settings, kept by UserSession.
 */
public class AppSettings {

    public static String getToken() {
        return UserSession.getToken();
    }

    public static String getUid() {
        return UserSession.getUserId();
    }

    public static String getLanguage() {
        return UserSession.getLanguage();
    }
}
