/*
 * Supplies integer identifiers for dimension resources, named for button insets and padding,
 * notification icon sizes and margins, and subtitle drawing metrics, as static fields filled in by
 * the static initializer when the class is first used. The fields hold identifiers only, not
 * measured sizes.
 */
package com.drarolin.net.library;

public final class R$dimen {
    /**
     * Twenty-six fields follow, grouped by prefix: seven compat_ entries, fifteen notification_
     * entries, then four subtitle_ entries for corner, outline and shadow.
     */
    public static int compat_button_inset_horizontal_material;
    public static int compat_button_inset_vertical_material;
    public static int compat_button_padding_horizontal_material;
    public static int compat_button_padding_vertical_material;
    public static int compat_control_corner_material;
    public static int compat_notification_large_icon_max_height;
    public static int compat_notification_large_icon_max_width;
    public static int notification_action_icon_size;
    public static int notification_action_text_size;
    public static int notification_big_circle_margin;
    public static int notification_content_margin_start;
    public static int notification_large_icon_height;
    public static int notification_large_icon_width;
    public static int notification_main_column_padding_top;
    public static int notification_media_narrow_margin;
    public static int notification_right_icon_size;
    public static int notification_right_side_padding_top;
    public static int notification_small_icon_background_padding;
    public static int notification_small_icon_size_as_large;
    public static int notification_subtext_size;
    public static int notification_top_pad;
    public static int notification_top_pad_large_text;
    public static int subtitle_corner_radius;
    public static int subtitle_outline_width;
    public static int subtitle_shadow_offset;
    public static int subtitle_shadow_radius;

    static {
        // Assignments keep declaration order and step by one, so
        // compat_button_inset_horizontal_material gets 2131230721 and subtitle_shadow_radius, the
        // twenty-sixth, gets 2131230721 + 25 = 2131230746.
        R$dimen.compat_button_inset_horizontal_material = 2131230721;
        R$dimen.compat_button_inset_vertical_material = 2131230722;
        R$dimen.compat_button_padding_horizontal_material = 2131230723;
        R$dimen.compat_button_padding_vertical_material = 2131230724;
        R$dimen.compat_control_corner_material = 2131230725;
        R$dimen.compat_notification_large_icon_max_height = 2131230726;
        R$dimen.compat_notification_large_icon_max_width = 2131230727;
        R$dimen.notification_action_icon_size = 2131230728;
        R$dimen.notification_action_text_size = 2131230729;
        R$dimen.notification_big_circle_margin = 2131230730;
        R$dimen.notification_content_margin_start = 2131230731;
        R$dimen.notification_large_icon_height = 2131230732;
        R$dimen.notification_large_icon_width = 2131230733;
        R$dimen.notification_main_column_padding_top = 2131230734;
        R$dimen.notification_media_narrow_margin = 2131230735;
        R$dimen.notification_right_icon_size = 2131230736;
        R$dimen.notification_right_side_padding_top = 2131230737;
        R$dimen.notification_small_icon_background_padding = 2131230738;
        // Adding a dimension means adding both a field and a matching assignment in this block; a
        // field with no assignment here keeps the Java default of 0.
        R$dimen.notification_small_icon_size_as_large = 2131230739;
        R$dimen.notification_subtext_size = 2131230740;
        R$dimen.notification_top_pad = 2131230741;
        R$dimen.notification_top_pad_large_text = 2131230742;
        // The subtitle_ entries take 2131230743 through 2131230746, right after
        // notification_top_pad_large_text.
        R$dimen.subtitle_corner_radius = 2131230743;
        R$dimen.subtitle_outline_width = 2131230744;
        R$dimen.subtitle_shadow_offset = 2131230745;
        R$dimen.subtitle_shadow_radius = 2131230746;
    }
}
