/*
 * Landing activity opened when the user taps a push notification. It reads a numeric "type" and a
 * JSON "data" string from the notification's extra fields. Type 20 is a doorbell ring, which opens
 * a video call if it is recent and the lock's event list otherwise. Every other type opens
 * MainActivity, and each path that opens a page then finishes this one.
 */
package com.bravitor.c01.ui.activity.aliyunpush;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.bravitor.c01.aliyunpush.DoorBellData;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.activity.lockmanager.EventsActivity;
import com.bravitor.c01.ui.activity.video.VideoCallActivity;
import com.bravitor.c01.util.Logger2;
import com.google.gson.Gson;

import java.util.Map;

public class SecondActivity extends AndroidPopupActivity {
    /**
     * One shared Gson instance parses DoorBellData for all notifications.
     */
    private static Gson jsonParser = new Gson();

    /**
     * 点击打开系统通知时的回调方法
     * @param title 推送的通知的标题
     * @param content 推送的通知的内容
     * @param extraMap 通知的扩展字段
     */
    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {
        Logger2.info("PopupPushActivity Receive notification, "
                + "title: " + title
                + ", content: " + content
                + ", extraMap: " + extraMap);

        //开发者扩展字段
        String typeStr = extraMap.get("type");
        String dataStr = extraMap.get("data");
        int type = 0;
        // A missing or non-numeric type makes valueOf throw, so the method returns without opening
        // any page.
        try {
            type = Integer.valueOf(typeStr);
        } catch (Exception e) {
            return;
        }

        if (type == 20) {
            DoorBellData data = jsonParser.fromJson(dataStr, DoorBellData.class);
            // fromJson yields null for a null data string, and in that case nothing is opened.
            if (data != null) {
                long now = System.currentTimeMillis();
                long time = data.getTime();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // cost is the age in milliseconds measured against currentTimeMillis. A ring 12000
                // ms old opens the call screen, and one 45000 ms old opens the events page.
                long cost = now - time;
                Logger2.warn("PopupPushActivity time = " + cost);
                // 门铃出现时间在30秒内，拨打电话,否则跳转到开锁事件页面
                if (cost <= 30000L) {
                    bundle.putSerializable("DOORBELL", data);
                    intent.putExtras(bundle);
                    intent.setClass(this, VideoCallActivity.class);
                } else {
                    // EventsActivity gets a Lock that carries only the serial, under the same
                    // EXTRA_LOCK key the other pages use.
                    Lock lock = new Lock();
                    lock.setSn(data.getSn());
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    Logger2.warn("PopupPushActivity sn = " + lock.getSn());
                    intent.putExtras(bundle);
                    intent.setClass(this, EventsActivity.class);
                }
                this.startActivity(intent);
                finish();
            }

        } else {
            // 点击通知时，打开启动Activty
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            this.startActivity(intent);
            finish();
        }
    }
}
