/*
 * Receives the click and delete PendingIntents built by MyMessageReceiver and reports the carried
 * CPushMessage back to the push SDK as a click or a dismissal, chosen by the intent's action. Any
 * other action is ignored. It cannot be bound, and START_STICKY asks the system to restart it
 * after it is killed.
 */
package com.bravitor.c01.aliyunpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.bravitor.c01.util.Logger2;

/**
 * 推送通知点击、删除处理服务
 */
@Keep
public class NotificationService extends Service {
    public static final String TAG = "NotificationService";

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // After a START_STICKY restart the system may deliver a null intent, which is ignored.
        if (intent == null) {
            return Service.START_STICKY;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(MyMessageReceiver.NOTIFICATION_CLICK_ACTION)) {
            Logger2.info("推送通知被点击");
            // The extra key must match the "message key" used by buildClickContent and
            // buildDeleteContent.
            CPushMessage message = intent.getParcelableExtra("message key");
            PushServiceFactory.getCloudPushService().clickMessage(message);
        } else if (!TextUtils.isEmpty(action) && action.equals(MyMessageReceiver.NOTIFICATION_DELETE_ACTION)) {
            Logger2.info("推送通知被删除");
            CPushMessage message = intent.getParcelableExtra("message key");
            PushServiceFactory.getCloudPushService().dismissMessage(message);
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
