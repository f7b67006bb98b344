/*
 * Holds identifiers for two string resources, set 2132082689 and 2132082690 at class
 * initialization.
 */
package com.drarolin.net.library;

public final class R$string {
    public static int app_name;
    public static int status_bar_notification_info_overflow;

    static {
         app_name = 2132082689;
        R$string.status_bar_notification_info_overflow = 2132082690;
    }
}
