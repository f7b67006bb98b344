/*
 * Both tests build a LockAccount that try-with-resources closes, with a StandInWeChat attached to
 * its lockCloud. The first test binds a WeChat user to a phone account through the binding screen
 * and a cloud verification code. It then signs out and checks that the same WeChat login reaches
 * the main screen directly. The second test creates a temporary password through the cloud, opens
 * it from the token list, and checks that sharing to WeChat delivers it. The tests follow screens
 * through the application shadow's queue of started activities, and UserSession holds the
 * signed-in state.
 */
package com.bravitor.c01.wxapi;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.activity.login.WeChatBindingActivity;
import com.bravitor.c01.ui.activity.token.TokenManagerActivitySwipeAdapter;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LockAccount;
import standin.wechat.StandInWeChat;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in and sharing, with the stand-in WeChat app installed, against the stand-in lock cloud. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** A WeChat user's first sign-in binds it to the account of a phone; the next one signs that account in at once. */
    @Test
    public void weChatSignInBindsOnceThenSignsInDirectly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LockAccount account = new LockAccount()) {
            new StandInWeChat(account.lockCloud, "wx-user-1");
            account.signUp("13800000170", "secret");
            // Binding the lock with remark "Front door" lets the test confirm later that the
            // WeChat-bound account syncs its locks.
            LockAccount.post("/app/pro/bindDevice", LockAccount.token("13800000170", "secret"),
                    "{\"sn\":\"" + LockAccount.SN + "\",\"device_type\":0,\"model\":\"C2\",\"remark\":\"Front door\"}");

            LockAccount.launch().findViewById(R.id.wechatLogin).performClick();
            // The intent started by the WeChat click is followed until the binding screen is in
            // front.
            Activity binding = StartApp.front(StartApp.follow(shadowOf(app).getNextStartedActivity(), 500, WeChatBindingActivity.class));
            ((EditText) binding.findViewById(R.id.edit_phone_number)).setText("13800000170");
            // Binding with a phone number but no code must only show the prompt toast.
            binding.findViewById(R.id.btn_binding).performClick();
            assertEquals(binding.getString(R.string.please_input_your_phone_number_and_check_code), ShadowToast.getTextOfLatestToast());
            binding.findViewById(R.id.send_code).performClick();
            LockAccount.await(() -> account.lockCloud.verificationCode("13800000170") != null);
            ((EditText) binding.findViewById(R.id.edit_code)).setText(account.lockCloud.verificationCode("13800000170"));
            // Binding signs the account in and opens the main screen.
            assertTrue(LockAccount.tap(binding.findViewById(R.id.btn_binding)) instanceof MainActivity);
            // The stored lock carries the remark set when it was bound, so the account's locks
            // have synced.
            assertEquals("Front door", LockAccount.storedLock().getRemark());

            // Clearing the session and closing every screen makes the second launch start signed
            // out.
            UserSession.clear(); // signed out, as the account screen does
            StartApp.closeAll();
            LockAccount.launch().findViewById(R.id.wechatLogin).performClick();
            // The same WeChat user now skips binding and lands on the main screen.
            assertTrue(StartApp.front(StartApp.follow(shadowOf(app).getNextStartedActivity(), 500, MainActivity.class)) instanceof MainActivity);
            // The session belongs to the phone account bound above.
            assertEquals("13800000170", UserSession.getPhone());
        }
    }

    /** A temporary password opened from the lock's list and shared to WeChat reaches the WeChat app as text. */
    @Test
    public void temporaryPasswordSharedToWeChatArrives() throws Exception {
        try (LockAccount account = new LockAccount()) {
            StandInWeChat weChat = new StandInWeChat(account.lockCloud, "wx-user-2");
            Lock lock = account.signInWithLock("13800000171", "C2");
            // made as the add screen would (AddTokenActivityTest runs that screen)
            String password = LockAccount.post("/app/lock/temporary/password", UserSession.getToken(), "{\"type\":50,\"sn\":\""
                    + lock.getSn() + "\",\"uid\":\"" + lock.getUid() + "\",\"remark\":\"Guest\"}").getAsJsonObject("data").get("password").getAsString();
            Activity tokens = LockAccount.open(TokenManagerActivitySwipeAdapter.class, lock);
            // Tapping the first entry in the list opens that password's content screen.
            Activity content = LockAccount.tap(LockAccount.find(tokens, v -> v.getId() == R.id.first_view));

            content.findViewById(R.id.txt_wechat).performClick();
            StartApp.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 500);
            assertEquals(1, weChat.shared.size());
            // Exactly one message arrives, and its text object carries the password.
            assertTrue(((WXTextObject) weChat.shared.get(0).mediaObject).text.contains(password));
        }
    }
}
