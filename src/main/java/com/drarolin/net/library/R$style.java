/*
 * Maps thirteen style names to integer identifiers: compat notification text appearances with
 * media variants, two notification action widget styles and one coordinator layout widget style.
 */
package com.drarolin.net.library;

public final class R$style {
    /**
     * Info, Line2, Time and Title each have their _Media variant at the very next value, for
     * example Info at 2132148226 and Info_Media at 2132148227.
     */
    public static int TextAppearance_Compat_Notification;
    public static int TextAppearance_Compat_Notification_Info;
    public static int TextAppearance_Compat_Notification_Info_Media;
    public static int TextAppearance_Compat_Notification_Line2;
    public static int TextAppearance_Compat_Notification_Line2_Media;
    public static int TextAppearance_Compat_Notification_Media;
    public static int TextAppearance_Compat_Notification_Time;
    public static int TextAppearance_Compat_Notification_Time_Media;
    public static int TextAppearance_Compat_Notification_Title;
    public static int TextAppearance_Compat_Notification_Title_Media;
    public static int Widget_Compat_NotificationActionContainer;
    public static int Widget_Compat_NotificationActionText;
    public static int Widget_Support_CoordinatorLayout;

    static {
        // Values step by one from 2132148225 to 2132148237 in declaration order, with
        // Widget_Support_CoordinatorLayout last.
        R$style.TextAppearance_Compat_Notification = 2132148225;
        R$style.TextAppearance_Compat_Notification_Info = 2132148226;
        R$style.TextAppearance_Compat_Notification_Info_Media = 2132148227;
        R$style.TextAppearance_Compat_Notification_Line2 = 2132148228;
        R$style.TextAppearance_Compat_Notification_Line2_Media = 2132148229;
        R$style.TextAppearance_Compat_Notification_Media = 2132148230;
        R$style.TextAppearance_Compat_Notification_Time = 2132148231;
        R$style.TextAppearance_Compat_Notification_Time_Media = 2132148232;
        R$style.TextAppearance_Compat_Notification_Title = 2132148233;
        R$style.TextAppearance_Compat_Notification_Title_Media = 2132148234;
        // The two Widget_Compat_ entries take 2132148235 and 2132148236, after all ten
        // TextAppearance_ entries.
        R$style.Widget_Compat_NotificationActionContainer = 2132148235;
        R$style.Widget_Compat_NotificationActionText = 2132148236;
        R$style.Widget_Support_CoordinatorLayout = 2132148237;
    }
}
