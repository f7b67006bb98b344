/*
 * Stand-in for the Aliyun push SDK's MessageReceiver (not served by any public registry). A push
 * arrives as a broadcast with one of the actions below; onReceive hands its extras to the callback
 * the app overrides: EXTRA_TITLE, EXTRA_SUMMARY, EXTRA_MESSAGE_ID, and the developer fields as a
 * Bundle (EXTRA_MAP) or, for an opened notification, as JSON text (EXTRA_MAP_JSON).
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String ACTION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_MAP = "extraMap";
    public static final String EXTRA_MAP_JSON = "extraMapJson";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        if (ACTION_MESSAGE.equals(action)) {
            CPushMessage message = new CPushMessage();
            message.setMessageId(intent.getStringExtra(EXTRA_MESSAGE_ID));
            message.setTitle(title);
            message.setContent(summary);
            onMessage(context, message);
        } else if (ACTION_NOTIFICATION.equals(action)) {
            Map<String, String> extraMap = new HashMap<>();
            Bundle bundle = intent.getBundleExtra(EXTRA_MAP);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    extraMap.put(key, String.valueOf(bundle.get(key)));
                }
            }
            onNotification(context, title, summary, extraMap);
        } else if (ACTION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, intent.getStringExtra(EXTRA_MAP_JSON));
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * No action in onReceive leads here, so this callback never runs in this stub; in the Aliyun
     * SDK it runs when the user taps a notification whose open type is no action.
     */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /**
     * onReceive never calls this either; in the Aliyun SDK it receives a notification that arrives
     * while the app is in the foreground and is set not to be shown in the notification bar.
     */
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }
}
