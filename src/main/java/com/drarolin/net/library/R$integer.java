/*
 * Holds identifiers for two integer resources, assigned 2131558401 and 2131558402 when the class
 * initializes.
 */
package com.drarolin.net.library;

public final class R$integer {
    public static int cancel_button_image_alpha;
    public static int status_bar_notification_info_maxnum;

    static {
        R$integer.cancel_button_image_alpha = 2131558401;
        R$integer.status_bar_notification_info_maxnum = 2131558402;
    }
}
