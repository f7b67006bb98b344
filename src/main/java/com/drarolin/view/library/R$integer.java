/*
 * Holds integer resource identifiers in public static fields, which the static block fills when
 * the class is first initialized.
 */
package com.drarolin.view.library;

public final class R$integer {
    public static int abc_config_activityDefaultDur;
    public static int abc_config_activityShortDur;
    public static int cancel_button_image_alpha;
    public static int config_tooltipAnimTime;
    public static int status_bar_notification_info_maxnum;

    static {
        // The values run consecutively in field order. The fields are not final, so any later
        // assignment replaces them.
        R$integer.abc_config_activityDefaultDur = 2131558401;
        R$integer.abc_config_activityShortDur = 2131558402;
        R$integer.cancel_button_image_alpha = 2131558403;
        R$integer.config_tooltipAnimTime = 2131558404;
        R$integer.status_bar_notification_info_maxnum = 2131558405;
    }
}
