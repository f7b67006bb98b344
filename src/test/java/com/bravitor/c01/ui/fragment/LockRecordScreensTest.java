package com.bravitor.c01.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravitor.app.ui.activity.password.PasswordManagerActivity;
import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.activity.PasswordResultActivity;
import com.bravitor.c01.ui.activity.lockmanager.EventsActivity;
import com.bravitor.c01.ui.activity.voice.RecordVoiceActivity;
import com.bravitor.c01.ui.activity.voice.SelectVoiceUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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

    private Activity open(Class<? extends Activity> screen, String model) throws Exception {
        return open(screen, model, new Bundle());
    }

    /**
     * Signs up, binds a lock of model to the account and opens screen for it from the lock list,
     * with the caller's extras beside the lock.
     */
    private Activity open(Class<? extends Activity> screen, String model, Bundle bundle) throws Exception {
        account = new LockAccount();
        account.signUp("13800000011", "secret");
        String token = LockAccount.post("/app/app-user/login", null, "{\"cellphone\":\"13800000011\",\"password\":\"secret\"}")
                .getAsJsonObject("data").get("app_token").getAsString();
        LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"4C3530A1B2C3D4E5\",\"device_type\":0,\"model\":\""
                + model + "\",\"remark\":\"Front door\"}");
        assertTrue(LockAccount.signIn("13800000011", "secret") instanceof MainActivity);
        // the lock list's locks, as its tiles hand them to the lock manager
        assertTrue(StartApp.until(() -> DBHelper.getInstance().queryLocksByUid(UserSession.getUid()).size() == 1));
        bundle.putSerializable("EXTRA_LOCK", DBHelper.getInstance().queryLocksByUid(UserSession.getUid()).get(0));
        return StartApp.front(StartApp.follow(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle), 500));
    }

    /** Clicks button and returns the screen in front once the activity it starts has run. */
    private static Activity next(View button) throws InterruptedException {
        button.performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started != null);
        return StartApp.front(StartApp.follow(started, 500));
    }

    /** Bluetooth and location on, which the add screens check before they go to the lock. */
    private static void radiosOn() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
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

    /** A new password whose remark a password of the lock already has ends on the failure screen. */
    @Test
    public void addingAPasswordWithATakenRemarkShowsThatTheRemarkExists() throws Exception {
        Activity manager = open(PasswordManagerActivity.class, "C30");
        Lock lock = (Lock) manager.getIntent().getSerializableExtra("EXTRA_LOCK");
        Password synced = new Password(); // as a sync from the lock stores it
        synced.setSn(lock.getSn());
        synced.setUid(UserSession.getUid());
        synced.setRemark("Guest");
        synced.setCode("480267");
        synced.setEnd_time("2100-12-31 23:59:59");
        DBHelper.getInstance().insertPassword(synced);
        radiosOn();
        Activity add = next(manager.findViewById(R.id.right_layout));
        ((EditText) add.findViewById(R.id.edit_remark)).setText("Guest");
        ((EditText) add.findViewById(R.id.edit_code)).setText("519384");
        Activity result = next(add.findViewById(R.id.btn_commit));
        assertTrue(result instanceof PasswordResultActivity);
        assertEquals(result.getString(R.string.password_remark_exist), ((TextView) result.findViewById(R.id.text_message)).getText().toString());
    }

    /** A family voice (recorder type 4) takes its user from the lock's fingerprints, then moves on to recording. */
    @Test
    public void familyVoiceTakesItsUserFromTheLocksFingerprints() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("VOICE_TYPE", 4);
        Activity recorder = open(RecordVoiceActivity.class, "C30", extras);
        Lock lock = (Lock) recorder.getIntent().getSerializableExtra("EXTRA_LOCK");
        Fingerprint synced = new Fingerprint(); // as a sync from the lock stores it
        synced.setSn(lock.getSn());
        synced.setUser_id(UserSession.getUid());
        synced.setFinger_id(2);
        synced.setRemark("Thumb");
        DBHelper.getInstance().insertFingerprint(synced);
        Activity users = next(recorder.findViewById(R.id.tv_user_name));
        assertTrue(users instanceof SelectVoiceUserActivity);
        users.findViewById(R.id.tags_voicelistactivity).performClick();
        StartApp.idle(300);
        assertTrue(users.isFinishing());
        assertEquals("Thumb", ((TextView) recorder.findViewById(R.id.tv_user_name)).getText().toString());
        ((EditText) recorder.findViewById(R.id.et_voice_name)).setText("Welcome");
        recorder.findViewById(R.id.btn_confirm).performClick();
        StartApp.idle(300);
        assertEquals(1, ((ViewPager) recorder.findViewById(R.id.voice_viewpager)).getCurrentItem());
    }
}
