/*
 * Lists integer identifiers for twelve drawable resources named for notification backgrounds, icon
 * backgrounds and tiles, each assigned in the static initializer.
 */
package com.drarolin.net.library;

public final class R$drawable {
    public static int notification_action_background;
    public static int notification_bg;
    public static int notification_bg_low;
    public static int notification_bg_low_normal;
    public static int notification_bg_low_pressed;
    public static int notification_bg_normal;
    public static int notification_bg_normal_pressed;
    public static int notification_icon_background;
    public static int notification_template_icon_bg;
    public static int notification_template_icon_low_bg;
    public static int notification_tile_bg;
    public static int notify_panel_notification_icon_bg;

    static {
        // Identifiers run from 2131296257 to 2131296268, one per field in declaration order; the
        // low_normal/low_pressed and normal/normal_pressed pairs get adjacent values yet stay
        // separate identifiers.
        R$drawable.notification_action_background = 2131296257;
        R$drawable.notification_bg = 2131296258;
        R$drawable.notification_bg_low = 2131296259;
        R$drawable.notification_bg_low_normal = 2131296260;
        R$drawable.notification_bg_low_pressed = 2131296261;
        R$drawable.notification_bg_normal = 2131296262;
        R$drawable.notification_bg_normal_pressed = 2131296263;
        R$drawable.notification_icon_background = 2131296264;
        R$drawable.notification_template_icon_bg = 2131296265;
        R$drawable.notification_template_icon_low_bg = 2131296266;
        R$drawable.notification_tile_bg = 2131296267;
        R$drawable.notify_panel_notification_icon_bg = 2131296268;
    }
}
