/*
 * Names fifteen notification layout resources by integer identifier, with each value set in the
 * static initializer rather than at declaration.
 */
package com.drarolin.net.library;

public final class R$layout {
    /**
     * Fields cover the single action and tombstone layouts, media and big-media templates with
     * custom and narrow variants, and the chronometer and time parts.
     */
    public static int notification_action;
    public static int notification_action_tombstone;
    public static int notification_media_action;
    public static int notification_media_cancel_action;
    public static int notification_template_big_media;
    public static int notification_template_big_media_custom;
    public static int notification_template_big_media_narrow;
    public static int notification_template_big_media_narrow_custom;
    public static int notification_template_custom_big;
    public static int notification_template_icon_group;
    public static int notification_template_lines_media;
    public static int notification_template_media;
    public static int notification_template_media_custom;
    public static int notification_template_part_chronometer;
    public static int notification_template_part_time;

    static {
        // Identifiers start at 2131689473 and increase by one per line;
        // notification_template_part_time, the fifteenth, ends at 2131689473 + 14 = 2131689487.
        R$layout.notification_action = 2131689473;
        R$layout.notification_action_tombstone = 2131689474;
        R$layout.notification_media_action = 2131689475;
        R$layout.notification_media_cancel_action = 2131689476;
        R$layout.notification_template_big_media = 2131689477;
        R$layout.notification_template_big_media_custom = 2131689478;
        R$layout.notification_template_big_media_narrow = 2131689479;
        R$layout.notification_template_big_media_narrow_custom = 2131689480;
        // As in the other tables, a value here works only as a lookup key; the integer itself says
        // nothing about the layout's content.
        R$layout.notification_template_custom_big = 2131689481;
        R$layout.notification_template_icon_group = 2131689482;
        R$layout.notification_template_lines_media = 2131689483;
        R$layout.notification_template_media = 2131689484;
        R$layout.notification_template_media_custom = 2131689485;
        R$layout.notification_template_part_chronometer = 2131689486;
        R$layout.notification_template_part_time = 2131689487;
    }
}
