/*
 * Maps color resource names to integer identifiers, set in the static block below.
 */
package com.drarolin.net.library;

public final class R$color {
    public static int notification_action_color_filter;
    public static int notification_icon_bg_color;
    public static int notification_material_background_media_default_color;
    public static int primary_text_default_material_dark;
    public static int ripple_material_light;
    public static int secondary_text_default_material_dark;
    public static int secondary_text_default_material_light;

    static {
        // The seven identifiers run consecutively from 2131099649 to 2131099655 in field order; as
        // non-final fields they are read at run time, not inlined by the compiler.
        R$color.notification_action_color_filter = 2131099649;
        R$color.notification_icon_bg_color = 2131099650;
        R$color.notification_material_background_media_default_color = 2131099651;
        R$color.primary_text_default_material_dark = 2131099652;
        R$color.ripple_material_light = 2131099653;
        R$color.secondary_text_default_material_dark = 2131099654;
        R$color.secondary_text_default_material_light = 2131099655;
    }
}
