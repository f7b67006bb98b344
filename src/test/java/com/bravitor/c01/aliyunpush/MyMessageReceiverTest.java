/*
 * Drives doorbell pushes through the app's push receiver by broadcasting the push SDK's opened and
 * notification actions to the app's own package, then checks where each push lands. Each test
 * first signs in with a bound lock, so the push's sn names a lock the account holds. An opened
 * push carries its payload as a JSON string in the map-JSON extra, while an arriving one carries
 * it as a Bundle. The result is read from the next started activity or, with no screen open, from
 * the sticky DoorBellHolder event on the default EventBus.
 */
package com.bravitor.c01.aliyunpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.bravitor.c01.event.DoorBellHolder;
import com.bravitor.c01.ui.activity.video.VideoCallActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyMessageReceiverTest {

    /** A doorbell push the user opens brings the lock list's video call screen up for that lock. */
    @Test
    public void openedDoorbellPushStartsTheVideoCall() throws Exception {
        try (LockAccount account = new LockAccount()) {
            account.signInWithLock("13800000070", "E20");
            // The payload is built as a string and then passed through Gson.toJson below, so it
            // sits in the outer map as an escaped JSON string, not a nested object.
            String data = "{\"sn\":\"" + LockAccount.SN + "\",\"uid\":\"u1\",\"time\":" + System.currentTimeMillis() + "}";
            // setPackage makes the broadcast explicit, so it is delivered to this app's own
            // receivers.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageReceiver.ACTION_OPENED)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(MessageReceiver.EXTRA_TITLE, "Doorbell")
                    .putExtra(MessageReceiver.EXTRA_MAP_JSON, "{\"type\":20,\"data\":" + new Gson().toJson(data) + "}"));

            // The call screen gets the parsed doorbell as the Serializable "DOORBELL" extra, and
            // that extra is checked against the lock's sn.
            Activity call = LockAccount.next();
            assertTrue(call instanceof VideoCallActivity);
            assertEquals(LockAccount.SN, ((DoorBellData) call.getIntent().getSerializableExtra("DOORBELL")).getSn());
        }
    }

    /**
     * A doorbell push arriving while the lock list is in front (the app's own task's top) brings the video call up;
     * one arriving while no screen is open (no task) still posts the doorbell call.
     */
    @Test
    public void arrivingDoorbellPushStartsTheVideoCall() throws Exception {
        try (LockAccount account = new LockAccount()) {
            account.signInWithLock("13800000071", "E20");
            Bundle extraMap = new Bundle();
            // Bundle values are all strings here, so the type is "20" as text, unlike the JSON
            // number in the opened case.
            extraMap.putString("type", "20");
            extraMap.putString("_ALIYUN_NOTIFICATION_ID_", "7");
            extraMap.putString("data", "{\"sn\":\"" + LockAccount.SN + "\",\"uid\":\"u1\",\"time\":" + System.currentTimeMillis() + "}");
            Intent push = new Intent(MessageReceiver.ACTION_NOTIFICATION).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                    .putExtra(MessageReceiver.EXTRA_TITLE, "Doorbell").putExtra(MessageReceiver.EXTRA_MAP, extraMap);
            RuntimeEnvironment.getApplication().sendBroadcast(push);

            Activity call = LockAccount.next();
            assertTrue(call instanceof VideoCallActivity);
            assertEquals(LockAccount.SN, ((DoorBellData) call.getIntent().getSerializableExtra("DOORBELL")).getSn());

            // For the second pass every activity is closed and any sticky doorbell left by the
            // first broadcast is removed, so the final assertion can only pass from the re-sent
            // push.
            StartApp.closeAll();
            EventBus.getDefault().removeStickyEvent(DoorBellHolder.class);
            RuntimeEnvironment.getApplication().sendBroadcast(push);
            // Gives the broadcast time to be handled before the sticky event is read.
            StartApp.idle(100);
            assertEquals(LockAccount.SN, EventBus.getDefault().getStickyEvent(DoorBellHolder.class).getDoorBell().getSn());
        }
    }
}
