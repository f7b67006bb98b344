package com.bravitor.c01.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bravitor.app.ui.activity.password.PasswordManagerActivity;
import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.activity.card.CardManagerActivity;
import com.bravitor.c01.ui.activity.fingerprint.FingerprintManagerActivity;
import com.bravitor.c01.ui.activity.lockmanager.EventsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lock's record screens open from the lock manager (which hands them the lock as "EXTRA_LOCK")
 * for a lock the cloud lists, with their sync button.
 */
@RunWith(RobolectricTestRunner.class)
public class LockRecordScreensTest {

    private LockAccount account;

    @After
    public void stop() {
        account.close();
    }

    /** Signs up, binds a lock of model to the account and opens screen for it from the lock list. */
    private Activity open(Class<? extends Activity> screen, String model) throws Exception {
        account = new LockAccount();
        account.signUp("13800000011", "secret");
        String token = LockAccount.post("/app/app-user/login", null, "{\"cellphone\":\"13800000011\",\"password\":\"secret\"}")
                .getAsJsonObject("data").get("app_token").getAsString();
        LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"4C3530A1B2C3D4E5\",\"device_type\":0,\"model\":\""
                + model + "\",\"remark\":\"Front door\"}");
        assertTrue(LockAccount.signIn("13800000011", "secret") instanceof MainActivity);
        // the lock list's locks, as its tiles hand them to the lock manager
        assertTrue(StartApp.until(() -> DBHelper.getInstance().queryLocksByUid(UserSession.getUid()).size() == 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", DBHelper.getInstance().queryLocksByUid(UserSession.getUid()).get(0));
        return StartApp.front(StartApp.follow(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle), 500));
    }

    private static String syncText(View root) {
        return ((Button) root.findViewById(R.id.btn_sync)).getText().toString();
    }

    @Test
    public void passwordManagerOfAnE20LockShowsItsSuperPasswordRow() throws Exception {
        Activity screen = open(PasswordManagerActivity.class, "E20");
        assertTrue(screen instanceof PasswordManagerActivity);
        assertEquals(screen.getString(R.string.sync_password), syncText(screen.getWindow().getDecorView()));
        assertTrue(screen.findViewById(R.id.layout_super_password).isShown());
    }

    @Test
    public void cardManagerOpens() throws Exception {
        Activity screen = open(CardManagerActivity.class, "C30");
        assertTrue(screen instanceof CardManagerActivity);
        assertEquals(screen.getString(R.string.sync_card), syncText(screen.getWindow().getDecorView()));
    }

    @Test
    public void fingerprintManagerOpens() throws Exception {
        Activity screen = open(FingerprintManagerActivity.class, "C30");
        assertTrue(screen instanceof FingerprintManagerActivity);
        assertEquals(screen.getString(R.string.sync_fingerprint), syncText(screen.getWindow().getDecorView()));
    }

    /** The events, alarms and operation log tabs each show their page. */
    @Test
    public void eventsScreenShowsItsThreeTabs() throws Exception {
        EventsActivity screen = (EventsActivity) open(EventsActivity.class, "C30");
        assertEquals(screen.getString(R.string.sync_text), syncText(screen.getWindow().getDecorView()));
        screen.findViewById(R.id.nav_alarm_text).performClick();
        StartApp.idle(500);
        assertTrue(StartApp.texts(screen.getWindow().getDecorView()).toString().contains(screen.getString(R.string.sync_alerts)));
        screen.findViewById(R.id.nav_other_text).performClick();
        StartApp.idle(500);
        assertTrue(screen.findViewById(R.id.nav_other_indicator).isShown());
    }
}
