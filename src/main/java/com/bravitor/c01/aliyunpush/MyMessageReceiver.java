/*
 * Handles pushes from the push SDK by turning doorbell calls, lock-list refreshes and alarm
 * notices into sticky EventBus events, and redraws other notifications as a custom notification. A
 * type number picks the path: 9 refreshes the lock list, 20 is a doorbell call whose data field
 * holds a second JSON document parsed into DoorBellData, and 4 or 7 signal an alarm. Custom
 * notifications carry click and delete PendingIntents whose actions NotificationService matches;
 * the service passes the CPushMessage back so the SDK can record the click or dismissal. Sticky
 * posting lets a subscriber that registers later still receive the latest event.
 */
package com.bravitor.c01.aliyunpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import com.alibaba.sdk.android.ams.common.global.AmsGlobalHolder;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.bravitor.c01.R;
import com.bravitor.c01.event.AlarmPushEvent;
import com.bravitor.c01.event.DoorBellHolder;
import com.bravitor.c01.event.LockListRefreshEvent;
import com.bravitor.c01.event.NotificationOpenedEvent;
import com.bravitor.c01.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 阿里云推送消息接收
 */
@Keep
public class MyMessageReceiver extends MessageReceiver {
    public static final String REC_TAG = "receiver";
    /*
     * 阿里云通知栏通知的ID
     */
    private static final String ALIYUN_NOTIFICATION_ID = "_ALIYUN_NOTIFICATION_ID_";

    /**
     * One shared Gson instance serves all JSON parsing in this receiver.
     */
    private static Gson gson = new Gson();

    /**
     * Only logs its arguments; nothing is posted or shown from here.
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        /**
         * 推送通知的回调方法
         * @param title 通知标题
         * @param summary 通知内容
         * @param extraMap 通知的扩展属性Map
         * @param openType 通知点击之后的行为
         * @param openActivity 通知点击之后打开的activity
         * @param openUrl 通知点击之后打开的Url
         */
        Log.e("ALIYUN", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap
                + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        /**
         * 通知删除回调
         */
        Log.e("ALIYUN", "onNotificationRemoved");
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        /**
         * 通知点击之后无行为回调
         */
        Log.e("ALIYUN", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Logger2.info("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // ***** 门铃 *****
        EventBus.getDefault().post(new NotificationOpenedEvent());
        // Here extraMap is a JSON string, not a map. It is parsed into DoorBell, whose type 20
        // marks a doorbell call and whose data is itself a JSON string, which is why a second
        // fromJson follows. NotificationOpenedEvent has already been posted for every opened
        // notification. A null extraMap makes fromJson return null, while malformed JSON throws
        // out of this callback.
        DoorBell doorBell = gson.fromJson(extraMap, DoorBell.class);
        if (doorBell != null && doorBell.getType() == 20) {
            // 取出data字段数据
            String data = doorBell.getData();
            Logger2.error("DoorBellData = " + data);
            // json数据再次进行数据转换
            DoorBellData doorBellData = gson.fromJson(data, DoorBellData.class);
            // postSticky keeps the holder so a subscriber that registers after this tap still
            // receives it.
            if (doorBellData != null) {
                // 发送门铃呼叫事件
                EventBus.getDefault().postSticky(new DoorBellHolder(doorBellData));
            }
        }
    }

    /**
     * Pass-through message. Only content type 9 is acted on, by posting a sticky LockListRefreshEvent.
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Logger2.info("onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        if (gson == null) {
            gson = new Gson();
        }
        // 解析透传内容
        Content content = gson.fromJson(cPushMessage.getContent(), Content.class);
        if (content != null) {
            if (content.getType() == 9) {
                EventBus.getDefault().postSticky(new LockListRefreshEvent());
            }
        }
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Logger2.info("Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        // buildNotification relies on the channel-aware Notification.Builder constructor, which
        // exists only from API 26 (Android O). Older versions therefore return before any type is
        // handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // A missing type makes Integer.valueOf(null) throw NumberFormatException. That case and
        // any non-numeric type end in the catch, and the push is ignored.
        String type = extraMap.get("type");
        int typeValue;
        try {
            typeValue = Integer.valueOf(type);
        } catch (Exception e) {
            // 类型无法解析时，直接退出
            return;
        }
        // Type 9 only posts the refresh event and builds no custom notification.
        if (typeValue == 9) {
            EventBus.getDefault().postSticky(new LockListRefreshEvent());
        } else if (typeValue == 20) {
            // ***** 门铃呼叫提示消息 *****
            // 删除此通知
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(extraMap.get(ALIYUN_NOTIFICATION_ID)));
            // 获取顶部的activity类名
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The class-name check below relies on the top activity of the most recent task, and
            // an empty task list is treated as no top activity. Renaming VideoCallActivity or
            // LiveViewActivity would break that check.
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
            // These null checks let an empty task list or a task without a top activity become an
            // empty class name. That name matches neither screen, so the doorbell event is still
            // posted.
            ActivityManager.RunningTaskInfo runningActivity = runningTasks.isEmpty() ? null : runningTasks.get(0);
            ComponentName currentClass = runningActivity == null ? null : runningActivity.topActivity;
            String currentClassName = currentClass == null ? "" : currentClass.getClassName();
            Logger2.error("MyMessageReceiver currentClass  class: " + currentClassName);
            // 顶部为视频呼叫或实时画面时不处理
            if (currentClassName.contains("VideoCallActivity")
                    || currentClassName.contains("LiveViewActivity")) {
                // While a video call or live view is on top, no DoorBellHolder is posted, though
                // the system notification has already been cancelled above.
                return;
            }
            // 取出data字段数据
            String data = extraMap.get("data");
            Logger2.error("DoorBellData = " + data);
            // json数据再次进行数据转换
            DoorBellData doorBellData = gson.fromJson(data, DoorBellData.class);
            Logger2.error("DoorBellData = " + doorBellData);
            // Unlike onNotificationOpened, the data here comes straight from the extraMap data
            // entry rather than from a parsed wrapper.
            if (doorBellData != null) {
                // 发送门铃呼叫事件
                EventBus.getDefault().postSticky(new DoorBellHolder(doorBellData));
            }
        } else {
            // Types 4 and 7 post an AlarmPushEvent and still go on to the custom notification.
            // Every other type only gets the notification.
            if (typeValue == 4 || typeValue == 7) {
                EventBus.getDefault().postSticky(new AlarmPushEvent());
            }
            // 其他类型：构建自定义通知
            CPushMessage cPushMessage = new CPushMessage();
            // The message id is taken from the SDK's notification id entry and later drives the
            // notification id and both PendingIntent request codes. A missing entry makes all of
            // them come from the text "null".
            cPushMessage.setMessageId(extraMap.get(ALIYUN_NOTIFICATION_ID));
            cPushMessage.setTitle(title);
            cPushMessage.setContent(summary);
            this.buildNotification(context, cPushMessage, summary);
        }
    }

    /**
     * 构建自定义通知视图
     *
     * @param cPushMessage 消息
     * @param summary      消息内容
     */
    public void buildNotification(Context context, CPushMessage cPushMessage, String summary) {
        // The check is repeated so that a direct caller on an older version also returns before
        // any API 26 calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 使用布局
        RemoteViews views = new RemoteViews(AmsGlobalHolder.getPackageName(), R.layout.wn_ic_launcher_small);
        // 充当图标（专用图标）
        views.setImageViewResource(R.id.app_icon_imageview, R.drawable.icon_push_logo);
        views.setTextViewText(R.id.notification_title, cPushMessage.getTitle());
        views.setTextViewText(R.id.notification_content, summary);
        // 时间部分
        views.setTextViewText(R.id.notification_time, new SimpleDateFormat("HH:mm").format(new Date()));
        // On Android O and later a notification shows only on a channel that exists, so channel
        // "1" must already be created. setAutoCancel removes the notification after a tap.
        Notification notification = new Notification.Builder(context, "1")
                .setSmallIcon(R.drawable.icon_push_logo)
                .setCustomContentView(views)
                .setContentIntent(buildClickContent(context, cPushMessage))
                .setDeleteIntent(buildDeleteContent(context, cPushMessage))
                .setAutoCancel(true)
                .build();
        // The id is the hash of the message id text, so a later message with the same id replaces
        // this notification rather than adding a new one.
        manager.notify(String.valueOf(cPushMessage.getMessageId()).hashCode(), notification);
    }

    /**
     * 自定义删除事件处理Intent
     *
     * @param cPushMessage 消息
     */
    public PendingIntent buildDeleteContent(Context context, CPushMessage cPushMessage) {
        Intent mIntent = new Intent();
        // NotificationService reads this action to call dismissMessage instead of clickMessage.
        mIntent.setAction(NOTIFICATION_DELETE_ACTION);
        /*
         * 删除时，回传消息对象的key
         */
        mIntent.putExtra("message key", cPushMessage);
        // The actions keep the click and delete intents distinct, and a per-message request code
        // keeps each notification's own message in its extra.
        return PendingIntent.getService(context, String.valueOf(cPushMessage.getMessageId()).hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 自定义点击事件处理Intent
     *
     * @param cPushMessage 消息
     */
    public PendingIntent buildClickContent(Context context, CPushMessage cPushMessage) {
        Intent mIntent = new Intent();
        mIntent.setAction(NOTIFICATION_CLICK_ACTION);
        /*
         * 点击时，回传消息对象的key
         */
        mIntent.putExtra("message key", cPushMessage);
        // FLAG_UPDATE_CURRENT replaces the extra of an existing PendingIntent with the same action
        // and request code, so the newest message for that id is the one handed back.
        return PendingIntent.getService(context, String.valueOf(cPushMessage.getMessageId()).hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // 通知点击事件
    public static final int NOTIFICATION_CLICK = 0;
    // 通知的点击事件Action
    public static final String NOTIFICATION_CLICK_ACTION = "your.c01.notification.click.action";
    // 通知删除事件
    public static final int NOTIFICATION_DELETE = 1;
    // 通知的删除事件Action
    public static final String NOTIFICATION_DELETE_ACTION = "your.c01.notification.delete.action";
}
