/*
 * Gives integer identifiers to named ids, mostly notification template parts plus a few alignment,
 * text-style and tag keys, all set once in the static initializer. The fields are mutable statics
 * rather than constants, so each use reads the field's current value.
 */
package com.drarolin.net.library;

public final class R$id {
    /**
     * Forty-one fields; a name here such as top or left is only a key and carries no layout
     * meaning within this class.
     */
    public static int action0;
    public static int action_container;
    public static int action_divider;
    public static int action_image;
    public static int action_text;
    public static int actions;
    public static int async;
    public static int blocking;
    public static int bottom;
    public static int cancel_action;
    public static int chronometer;
    public static int end;
    public static int end_padder;
    public static int forever;
    public static int glide_custom_view_target_tag;
    public static int icon;
    public static int icon_group;
    public static int info;
    public static int italic;
    public static int left;
    public static int line1;
    public static int line3;
    public static int media_actions;
    public static int none;
    public static int normal;
    public static int notification_background;
    public static int notification_main_column;
    public static int notification_main_column_container;
    public static int right;
    public static int right_icon;
    public static int right_side;
    public static int start;
    public static int status_bar_latest_event_content;
    public static int tag_transition_group;
    public static int tag_unhandled_key_event_manager;
    public static int tag_unhandled_key_listeners;
    public static int text;
    public static int text2;
    public static int time;
    public static int title;
    public static int top;

    static {
        // Values climb by one from 2131492865 for action0 to 2131492905 for top, in declaration
        // order; for example text is 2131492901 and text2 follows at 2131492902.
        R$id.action0 = 2131492865;
        R$id.action_container = 2131492866;
        R$id.action_divider = 2131492867;
        R$id.action_image = 2131492868;
        R$id.action_text = 2131492869;
        R$id.actions = 2131492870;
        R$id.async = 2131492871;
        R$id.blocking = 2131492872;
        R$id.bottom = 2131492873;
        R$id.cancel_action = 2131492874;
        R$id.chronometer = 2131492875;
        R$id.end = 2131492876;
        R$id.end_padder = 2131492877;
        R$id.forever = 2131492878;
        R$id.glide_custom_view_target_tag = 2131492879;
        R$id.icon = 2131492880;
        R$id.icon_group = 2131492881;
        R$id.info = 2131492882;
        R$id.italic = 2131492883;
        R$id.left = 2131492884;
        // Inserting or reordering fields does not shift any value, because each one is set
        // explicitly here rather than derived from position.
        R$id.line1 = 2131492885;
        R$id.line3 = 2131492886;
        R$id.media_actions = 2131492887;
        R$id.none = 2131492888;
        R$id.normal = 2131492889;
        R$id.notification_background = 2131492890;
        R$id.notification_main_column = 2131492891;
        R$id.notification_main_column_container = 2131492892;
        R$id.right = 2131492893;
        R$id.right_icon = 2131492894;
        R$id.right_side = 2131492895;
        R$id.start = 2131492896;
        R$id.status_bar_latest_event_content = 2131492897;
        // tag_transition_group and the two tag_unhandled_ entries hold the consecutive values
        // 2131492898 to 2131492900, like any other entry.
        R$id.tag_transition_group = 2131492898;
        R$id.tag_unhandled_key_event_manager = 2131492899;
        R$id.tag_unhandled_key_listeners = 2131492900;
        R$id.text = 2131492901;
        R$id.text2 = 2131492902;
        R$id.time = 2131492903;
        R$id.title = 2131492904;
        R$id.top = 2131492905;
    }
}
