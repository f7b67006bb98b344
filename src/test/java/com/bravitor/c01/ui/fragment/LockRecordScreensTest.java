package com.bravitor.c01.ui.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.bravitor.c01.ui.activity.PasswordResultActivity;
import com.bravitor.c01.ui.activity.voice.RecordVoiceActivity;
import com.bravitor.c01.ui.activity.voice.SelectVoiceUserActivity;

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

    private Activity open(Class<? extends Activity> screen, String model) throws Exception {
        return open(screen, model, new Bundle());
    }

    /** Signs up with a lock of model bound and opens screen for it, with the caller's extras beside the lock. */
    private Activity open(Class<? extends Activity> screen, String model, Bundle bundle) throws Exception {
        account = new LockAccount();
        bundle.putSerializable("EXTRA_LOCK", account.signInWithLock("13800000011", model));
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
        LockAccount.enableBluetoothAndLocation();
        Activity add = LockAccount.tap(manager.findViewById(R.id.right_layout));
        ((EditText) add.findViewById(R.id.edit_remark)).setText("Guest");
        ((EditText) add.findViewById(R.id.edit_code)).setText("519384");
        Activity result = LockAccount.tap(add.findViewById(R.id.btn_commit));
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
        Activity users = LockAccount.tap(recorder.findViewById(R.id.tv_user_name));
        assertTrue(users instanceof SelectVoiceUserActivity);
        users.findViewById(R.id.tags_voicelistactivity).performClick();
        assertTrue(StartApp.until(users::isFinishing));
        assertEquals("Thumb", ((TextView) recorder.findViewById(R.id.tv_user_name)).getText().toString());
        ((EditText) recorder.findViewById(R.id.et_voice_name)).setText("Welcome");
        recorder.findViewById(R.id.btn_confirm).performClick();
        assertTrue(StartApp.until(() -> ((ViewPager) recorder.findViewById(R.id.voice_viewpager)).getCurrentItem() == 1));
    }
}
