package com.bravitor.c01.http;

import com.bravitor.c01.prefs.UserSession;

/**
 * The authorization value HttpClient sends as "Bearer ...": the stored session token.
 */
public class HttpUtils {

    public static String getHeader() {
        return UserSession.getToken();
    }
}
