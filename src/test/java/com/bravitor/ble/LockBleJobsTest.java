package com.bravitor.ble;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Firmware;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.activity.addlock.AddLockActivity;
import com.bravitor.c01.ui.activity.lockmanager.YJVideoInfoActivity;
import com.bravitor.c01.ui.activity.net.nbiot.NbIotNetActivity;
import com.bravitor.c01.ui.activity.lockmanager.LockManagerActivity;
import com.bravitor.c01.ui.activity.permission.ActiveLockActivity;
import com.bravitor.c01.util.ByteUtils;
import com.google.gson.Gson;
import com.bravitor.c01.util.DateUtils2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedHeaderListView;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.LockAccount;
import standin.ble.StandInBand;
import standin.ble.StandInLock;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.LockAccount.await;
import static standin.LockAccount.find;
import static standin.LockAccount.tap;

/**
 * The jobs that talk to the lock over BLE, from the app's own screens, against the stand-in lock
 * (standin.ble.StandInLock) and the stand-in lock cloud, on a phone with Bluetooth and location on.
 */
@RunWith(RobolectricTestRunner.class)
public class LockBleJobsTest {

    static final String PHONE = "13800000031";

    private LockAccount account;
    private StandInLock lock;

    @Before
    public void phone() {
        LockAccount.enableBluetoothAndLocation();
    }

    @After
    public void stop() {
        if (lock != null) {
            lock.close();
        }
        if (account != null) {
            account.close();
        }
    }

    /**
     * Signs an account up and in, with the locks bound to it through the cloud (what binding reads
     * from each, its firmware versions, and the Wi-Fi network it joined kept as the app stores them;
     * its Wi-Fi reaches that cloud): the lock list.
     */
    private Activity signIn(StandInLock... bound) throws Exception {
        account = new LockAccount();
        account.signUp(PHONE, "secret");
        for (StandInLock each : bound) {
            LockAccount.post("/app/pro/bindDevice", token(), "{\"sn\":\"" + each.sn + "\",\"device_type\":0,\"model\":\"" + each.model + "\",\"remark\":\"Front door\"}");
            JsonObject read = new JsonObject();
            String[][] fields = {{"sn", each.sn}, {"sw_ver", each.swVersion}, {"ble_ver", each.bleVersion}, {"wifi_ver", each.wifiVersion},
                    {"vid_ver", each.videoVersion}, {"ssid", each.ssid}};
            for (String[] field : fields) {
                read.addProperty(field[0], field[1]);
            }
            LockAccount.post("/app/locks/info/store", token(), read.toString());
            each.cloud = account.lockCloud;
        }
        return LockAccount.signIn(PHONE, "secret");
    }

    private static String token() throws Exception {
        return LockAccount.post("/app/app-user/login", null, "{\"cellphone\":\"" + PHONE + "\",\"password\":\"secret\"}")
                .getAsJsonObject("data").get("app_token").getAsString();
    }

    /** The stand-in cloud's answer to path, for this account. */
    private static JsonObject cloud(String path) {
        try {
            return LockAccount.post(path, token(), "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    /** The view of id in the popup window screen shows. */
    private static View popup(Activity screen, int id) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (root.findViewById(id) != null && root.findViewById(id).isShown()) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("no popup shows " + screen.getResources().getResourceEntryName(id));
    }

    /** The home of the lock bound to the account, opened from its tile in the lock list. */
    private Activity lockHome() throws Exception {
        Activity home = tap(find(signIn(lock), v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock));
        assertTrue(home instanceof LockManagerActivity);
        return home;
    }


    /** The owner opens the door from the lock's home; the lock opens and the screen says so. */
    @Test
    public void openDoorFromTheLockHome() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        Button open = home.findViewById(R.id.btn_pair);
        open.performClick();
        await(() -> lock.opened == 1 && open.isEnabled());
        assertEquals(home.getString(R.string.open_door_with_bluetooth), open.getText().toString());
        assertEquals(200, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("80%", ((TextView) home.findViewById(R.id.tv_main_battery_value)).getText().toString());
    }

    /**
     * A new lock with a secure chip is added from the lock list: the BLE scan finds it, binding
     * runs the chip's certificate and key steps through the cloud, then the permission, the lock's
     * passwords and its details; the cloud stores the lock with what the app read from it, and the
     * lock list, still open behind, shows it without a pull-down.
     */
    @Test
    public void addALockOverBle() throws Exception {
        lock = new StandInLock(true);
        Activity main = signIn();
        Activity add = tap(find(main, v -> v.getId() == R.id.image || v.getId() == R.id.bottom_button));
        Activity found = tap(find(add, v -> v.getId() == R.id.v3BleBtn));
        Activity bind = tap(find(found, v -> v.getId() == R.id.container && v.getTag() instanceof Lock));
        assertTrue(bind instanceof AddLockActivity);
        ((EditText) bind.findViewById(R.id.remark)).setText("Front door");
        bind.findViewById(R.id.bt_my_lock_register_again).performClick();
        await(() -> bind.findViewById(R.id.bottom).isShown());
        assertEquals(bind.getString(R.string.done), ((Button) bind.findViewById(R.id.btn_go)).getText().toString());
        String uid = UserSession.getUid();
        assertTrue(lock.users.containsKey(ByteUtils.bytesToHex(Arrays.copyOf(ByteUtils.hexToBytes(uid), 6))));
        JsonObject stored = cloud("/app/pro/deviceList").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(lock.sn, stored.get("sn").getAsString());
        assertEquals("Front door", stored.get("remark").getAsString());
        assertEquals("3.2.1", stored.get("ble_ver").getAsString());
        assertEquals(1, stored.getAsJsonObject("users").get("status").getAsInt());
        View tile = find(main, v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock);
        assertEquals(lock.sn, ((Lock) tile.getTag()).getSn());
    }

    /**
     * The owner adds a password from the lock's password screen: the lock stores it in the slot
     * it answers, the app keeps it under that id and the cloud gets it.
     */
    @Test
    public void addAPasswordOverBle() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        Activity manager = tap(home.findViewById(R.id.item_password));
        Activity add = tap(find(manager, v -> v.getId() == R.id.right_layout));
        ((EditText) find(add, v -> v.getId() == R.id.edit_remark)).setText("Cleaner");
        ((EditText) find(add, v -> v.getId() == R.id.edit_code)).setText("482915");
        find(add, v -> v.getId() == R.id.btn_commit).performClick();
        await(() -> lock.passwords.size() == 2 && DBHelper.getInstance().queryPasswordByRemark(UserSession.getUid(), lock.sn, "Cleaner").size() == 1);
        assertEquals("482915FFFFFF", ByteUtils.bytesToHex(ByteUtils.intsToBytes(Arrays.copyOfRange(lock.passwords.get(1), 1, 7))));
        assertEquals(2, DBHelper.getInstance().queryPasswordByRemark(UserSession.getUid(), lock.sn, "Cleaner").get(0).getPassword_id());
        await(() -> cloud("/app/lock/password/getlockpassword/" + lock.sn + "/" + UserSession.getUid()).getAsJsonArray("data").size() == 1);
    }

    /** The owner adds a card: the lock stores it under the id it answers, the app keeps it, the cloud lists it. */
    @Test
    public void addACardOverBle() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        Activity manager = tap(home.findViewById(R.id.item_card));
        Activity add = tap(find(manager, v -> v.getId() == R.id.right_layout));
        ((EditText) find(add, v -> v.getId() == R.id.input_remark)).setText("Cleaner");
        Activity adding = tap(find(add, v -> v.getId() == R.id.btn_save));
        TextView result = adding.findViewById(R.id.result_text);
        await(result::isShown);
        assertEquals(adding.getString(R.string.updating_card_succeed), result.getText().toString());
        assertEquals(1, lock.cards.size());
        assertEquals(1, DBHelper.getInstance().queryCardByRemark(UserSession.getUid(), lock.sn, "Cleaner").get(0).getCard_id());
        String list = "/app/lock/card/getlockcard/" + lock.sn + "/" + UserSession.getUid();
        await(() -> cloud(list).getAsJsonArray("data").size() == 1);
        assertEquals("Cleaner", cloud(list).getAsJsonArray("data").get(0).getAsJsonObject().get("remark").getAsString());
    }

    /**
     * A card added from the "Time-limited card" tab with its dates: the lock gets its period,
     * the app keeps it and lists it as a time-limited card.
     */
    @Test
    public void addATimeLimitedCardOverBle() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        Activity manager = tap(home.findViewById(R.id.item_card));
        FragmentActivity add = (FragmentActivity) tap(find(manager, v -> v.getId() == R.id.right_layout));
        String timeLimited = add.getString(R.string.aging_card);
        find(add, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(timeLimited)).performClick();
        int page = ((ViewPager) add.findViewById(R.id.add_card_view_pager)).getCurrentItem();
        View form = add.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.add_card_view_pager + ":" + page).getView();
        ((EditText) form.findViewById(R.id.input_remark)).setText("Guest");
        for (int field : new int[]{R.id.input_starttime, R.id.input_endtime}) {
            form.findViewById(field).performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            DatePicker date = picker.findViewById(R.id.datePicker);
            date.updateDate(date.getYear() + (field == R.id.input_endtime ? 1 : 0), date.getMonth(), date.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity adding = tap(form.findViewById(R.id.btn_save));
        TextView result = adding.findViewById(R.id.result_text);
        await(result::isShown);
        assertEquals(adding.getString(R.string.updating_card_succeed), result.getText().toString());
        Card card = DBHelper.getInstance().queryCardByRemark(UserSession.getUid(), lock.sn, "Guest").get(0);
        assertEquals(0, card.getType());
        assertEquals(((TextView) form.findViewById(R.id.input_endtime)).getText().toString(), card.getEnd_time());
        int[] stored = lock.cards.get(card.getCard_id());
        assertEquals(Arrays.toString(DateUtils2.dateTimeToBytes(card.getStart_time())), Arrays.toString(Arrays.copyOfRange(stored, 17, 21)));
        assertEquals(Arrays.toString(DateUtils2.dateTimeToBytes(card.getEnd_time())), Arrays.toString(Arrays.copyOfRange(stored, 21, 25)));
        TextView listed = (TextView) find(manager, v -> v.getId() == R.id.card_type_text);
        assertEquals(timeLimited, listed.getText().toString());
    }

    /**
     * The owner adds a fingerprint: the screen walks through the lock's eight presses, the lock
     * stores it under the id it answers last, the app keeps it and the cloud lists it.
     */
    @Test
    public void addAFingerprintOverBle() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        Activity manager = tap(home.findViewById(R.id.item_fingerprint));
        Activity add = tap(find(manager, v -> v.getId() == R.id.right_layout));
        ((EditText) add.findViewById(R.id.editText_name)).setText("Thumb");
        add.findViewById(R.id.button_save).performClick();
        TextView result = add.findViewById(R.id.textView_result);
        await(result::isShown);
        assertEquals(add.getString(R.string.success_add_fingerprint), result.getText().toString());
        assertEquals(add.getString(R.string.fingerprint_adding, 8, 8), ((TextView) add.findViewById(R.id.textView_progress)).getText().toString());
        assertEquals(1, lock.fingerprints.size());
        assertEquals(1, DBHelper.getInstance().queryFingerprintByRemark(UserSession.getUid(), lock.sn, "Thumb").get(0).getFinger_id());
        await(() -> cloud("/app/lock/finger/getlockfinger/" + lock.sn + "/" + UserSession.getUid()).getAsJsonArray("data").size() == 1);
    }

    /**
     * The lock logs a code typed at its keypad and two alarms, one with a reading; the events screen reads each log
     * over BLE, the app uploads it, the lock clears it once the cloud stored it, and the screen
     * lists what the cloud stored.
     */
    @Test
    public void syncEventsAndAlarmsOverBle() throws Exception {
        lock = new StandInLock(false);
        lock.enter("12345678");
        lock.alarm(2, 0); // the door stood open too long
        lock.alarm(1, 60); // it is 60 °C at the lock
        Activity home = lockHome();
        Activity events = tap(home.findViewById(R.id.item_events));
        find(events, v -> v instanceof Button && ((Button) v).getText().toString().equals(events.getString(R.string.sync_text))).performClick();
        find(events, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(events.getString(R.string.open_by_password)));
        events.findViewById(R.id.nav_alarm_text).performClick();
        View syncAlerts = find(events, v -> v instanceof Button && ((Button) v).getText().toString().equals(events.getString(R.string.sync_alerts)));
        // the first upload cannot reach the cloud: the lock keeps the alarm, and the next sync brings it
        String online = HttpClient.baseUrl;
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpClient.baseUrl = "http://localhost:" + closed.getLocalPort(); // refuses once closed
        }
        syncAlerts.performClick();
        await(() -> DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), lock.sn).get(0).getLast_sync_alarm_time() != null);
        HttpClient.baseUrl = online;
        syncAlerts.performClick();
        find(events, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(events.getString(R.string.door_open_too_long)));
        find(events, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("60°C"));
        await(() -> lock.events.isEmpty() && lock.alarms.isEmpty());
    }

    /**
     * The cloud keeps 25 of the lock's events, a page of 20 and one of 5. A pull for the second
     * page fails while the cloud is out of reach; the next pull brings that page.
     */
    @Test
    public void anEventsPageThatFailedToLoadComesWithTheNextPull() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        JsonArray stored = new JsonArray();
        for (int i = 0; i < 25; i++) {
            JsonObject event = new Gson().fromJson("{\"type\":1,\"sub_type\":2,\"type_value\":\"0\"}", JsonObject.class);
            event.addProperty("sn", lock.sn);
            event.addProperty("time", "2026-12-01 10:00:" + (10 + i));
            stored.add(event);
        }
        JsonObject body = new JsonObject();
        body.add("event", stored);
        LockAccount.post("/app/lock/events/store", token(), body.toString());
        Activity events = tap(home.findViewById(R.id.item_events));
        PullToRefreshPinnedHeaderListView pull = (PullToRefreshPinnedHeaderListView) find(events, v -> v instanceof PullToRefreshPinnedHeaderListView && v.isShown());
        ListView list = pull.getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20 && !pull.isRefreshing());
        int firstPage = list.getAdapter().getCount();
        String online = HttpClient.baseUrl;
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpClient.baseUrl = "http://localhost:" + closed.getLocalPort(); // refuses once closed
        }
        pullUp(pull);
        await(() -> !pull.isRefreshing());
        HttpClient.baseUrl = online;
        pullUp(pull);
        await(() -> list.getAdapter().getCount() > firstPage);
    }

    /** A finger drags the list of pull up from its end, past the pull distance. */
    private static void pullUp(PullToRefreshPinnedHeaderListView pull) throws InterruptedException {
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], x, i == 0 ? y : y - 400, 0));
        }
    }

    /**
     * The owner adds two wrist bands that the phone's scan finds, one after the other (the
     * found list opened twice); the cloud keeps both and the band list shows them.
     */
    @Test
    public void addTwoWristBands() throws Exception {
        lock = new StandInLock(false);
        try (StandInBand first = new StandInBand("C0:FF:EE:00:00:02", "UD-B1"); StandInBand second = new StandInBand("C0:FF:EE:00:00:03", "UD-B2")) {
            Activity home = lockHome();
            Activity bands = tap(home.findViewById(R.id.item_wrist));
            for (StandInBand band : new StandInBand[]{first, second}) {
                Activity scan = tap(find(bands, v -> v.getId() == R.id.right_layout));
                find(scan, v -> v.getId() == R.id.hint_text && ((TextView) v).getText().toString().equals("2"));
                Activity found = tap(find(scan, v -> v.getId() == R.id.start_button));
                Activity add = tap(find(found, v -> v.getId() == R.id.wrist_list_item_act && band.name.equals(((Wrist) v.getTag()).getRemark())));
                ((EditText) add.findViewById(R.id.wrist_remark_edit)).setText("Band of " + band.name);
                add.findViewById(R.id.add_wrist_button).performClick();
                find(add, v -> v.getId() == R.id.add_success_skip_button).performClick();
                find(bands, v -> v.getId() == R.id.tv_remark && ((TextView) v).getText().toString().equals("Band of " + band.name));
            }
            find(bands, v -> v.getId() == R.id.tv_remark && ((TextView) v).getText().toString().equals("Band of UD-B1"));
            JsonArray listed = cloud("/app/lock/wrist/getlockwrist/" + lock.sn + "/" + UserSession.getUid()).getAsJsonArray("data");
            assertEquals(Arrays.asList("C0FFEE000002", "C0FFEE000003"), Arrays.asList(listed.get(0).getAsJsonObject().get("device_id").getAsString(),
                    listed.get(1).getAsJsonObject().get("device_id").getAsString()));
        }
    }

    /**
     * The owner records the lock's default voice prompt (a second of the microphone); the app
     * sends it to the lock over BLE in OTA groups, the lock keeps it under the id it answers, the
     * cloud gets it with the same MD5 and the voice list shows it.
     */
    @Test
    public void recordAVoicePromptOverBle() throws Exception {
        lock = new StandInLock(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicInteger heard = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                int n = Math.min(size, 32000 - heard.get()) & ~1; // a second of a 440 Hz tone, 16-bit at 16 kHz
                for (int i = 0; i < n; i += 2) {
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (heard.get() + i) / 2.0 / 16000));
                    buffer[offset + i] = (byte) sample;
                    buffer[offset + i + 1] = (byte) (sample >> 8);
                }
                heard.addAndGet(n);
                return n;
            }
        });
        Activity home = lockHome();
        Activity voices = tap(home.findViewById(R.id.item_voice));
        voices.findViewById(R.id.add_user).performClick();
        Activity record = tap(popup(voices, R.id.voice_add_default));
        View button = find(record, v -> v.getId() == R.id.btn_record);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.getWidth() / 2f, button.getHeight() / 2f, 0));
        // In real time with the main looper held: the ring that ends a recording after 5 s runs on it.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); heard.get() < 32000 && System.nanoTime() < end; ) {
            Thread.sleep(5);
        }
        assertEquals(32000, heard.get());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f, 0));
        find(record, v -> v.getId() == R.id.btn_submit).performClick();
        find(voices, v -> v.getId() == R.id.user_name && ((TextView) v).getText().toString().equals(voices.getString(R.string.voice_defaultvoice)));
        assertEquals(1, lock.voices.size());
        JsonObject stored = cloud("/app/voice/get/" + lock.sn + "/" + UserSession.getUid()).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1, stored.get("voice_id").getAsInt());
        assertEquals(StandInLock.md5(lock.voices.get(1)), stored.get("app_md5").getAsString());
    }

    /** A voice prompt the cloud lists for bound, deleted from its detail screen: that screen. */
    private Activity deleteAListedVoicePrompt(StandInLock bound) throws Exception {
        lock = bound;
        Activity home = lockHome();
        LockAccount.post("/app/voice/upload/android/" + lock.sn, token(), "{\"info\":{\"file_id\":1,\"voice_name\":\"Welcome\",\"voice_type\":0},\"file\":\"UklGRg==\"}");
        Activity voices = tap(home.findViewById(R.id.item_voice));
        Activity detail = tap(find(voices, v -> v.getId() == R.id.voice_content && v.getTag() != null));
        detail.findViewById(R.id.btn_delete_voice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right_btn).performClick();
        return detail;
    }

    /**
     * A voice prompt the cloud lists but the lock no longer holds is deleted from its detail screen:
     * the lock answers the delete with a failure and the screen says so.
     */
    @Test
    public void deleteAVoicePromptTheLockDoesNotHold() throws Exception {
        Activity detail = deleteAListedVoicePrompt(new StandInLock(false));
        await(() -> detail.getString(R.string.msg_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }

    /** A lock that refuses the time the app sets stops a voice prompt's delete there, and the screen says so. */
    @Test
    public void deleteAVoicePromptWhenTheLockRefusesTheTime() throws Exception {
        StandInLock refusing = new StandInLock(false);
        refusing.refusesTime = true;
        Activity detail = deleteAListedVoicePrompt(refusing);
        await(() -> detail.getString(R.string.toast_set_time_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }

    /**
     * Newer MCU firmware is published for the lock's model; the upgrade screen finds it,
     * downloads it (its MD5 checked), sends it to the lock over BLE in OTA groups and restarts the
     * lock; the lock runs the new version, the screen says so and the cloud keeps the version.
     */
    @Test
    public void upgradeTheLockFirmwareOverBle() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        byte[] mcu = new byte[3000];
        new Random(16).nextBytes(mcu);
        account.lockCloud.publishFirmware("C30", "mcu", Firmware.Type.MCU, "1.2.0", mcu);
        Activity settings = tap(find(home, v -> v.getId() == R.id.right_layout));
        Activity ota = tap(find(settings, v -> v.getId() == R.id.setting_firmware_row));
        find(ota, v -> v.getId() == R.id.upgradeButton).performClick();
        TextView result = (TextView) find(ota, v -> v.getId() == R.id.txt_update_result && ((TextView) v).length() > 0);
        assertEquals(ota.getString(R.string.gateway_upgraded), result.getText().toString());
        assertEquals("1.2.0", lock.swVersion);
        await(() -> cloud("/app/locks/info/" + lock.sn).getAsJsonObject("data").get("sw_ver").getAsString().equals("1.2.0"));
    }

    /**
     * The lock's other modules from their firmware screens. An E20's video module fetches its
     * firmware from the cloud, the screen following its progress through the cloud, and the lock
     * reports it installed once the module restarted. A C30 with Wi-Fi fetches its Wi-Fi module's
     * and reports it installed; its BLE module's then comes over the Quintic OTA service on a link
     * of its own and is installed at the restart; its lock info then shows both new versions.
     */
    @Test
    public void upgradeTheLockModulesOverBle() throws Exception {
        lock = new StandInLock(false);
        lock.ssid = "Home";
        try (StandInLock e20 = new StandInLock("E20", StandInLock.Module.WIFI, false)) {
            e20.ssid = "Home";
            Activity main = signIn(lock, e20);
            byte[] file = new byte[1000];
            new Random(22).nextBytes(file);
            account.lockCloud.publishFirmware("E20", "vid", Firmware.Type.VIDEO, "1.1.0", file);
            account.lockCloud.publishFirmware("C30", "wifi", Firmware.Type.WIFI, "1.1.0", file);
            account.lockCloud.publishFirmware("C30", "ble", Firmware.Type.BLE, "3.3.0", file);
            Activity video = tap(find(settings(main, "E20"), v -> v.getId() == R.id.setting_firmware_row));
            find(video, v -> v.getId() == R.id.upgradeButton).performClick();
            await(() -> shows(video, R.id.txt_update_msg, video.getString(R.string.restall_notice))); // its progress read 100
            ShadowLooper.idleMainLooper(StandInLock.VIDEO_RESTART_MS, TimeUnit.MILLISECONDS);
            await(() -> shows(video, R.id.txt_update_result, video.getString(R.string.gateway_upgraded)));
            assertEquals("1.1.0", e20.videoVersion);
            StartApp.closeAll();
            Activity settings = settings(LockAccount.launch(MainActivity.class), "C30");
            Activity ota = tap(find(settings, v -> v.getId() == R.id.setting_firmware_row));
            find(ota, v -> v.getId() == R.id.upgradeButton).performClick();
            await(() -> shows(ota, R.id.txt_update_msg, "ble"));
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the app links for the Quintic OTA 5 s after the lock took the command
            await(() -> shows(ota, R.id.txt_percent, "100%"));
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // and for the restart 5 s after the file went
            await(() -> shows(ota, R.id.txt_update_result, ota.getString(R.string.gateway_upgraded)));
            Activity info = tap(find(settings, v -> v.getId() == R.id.setting_lock_info_row));
            info.findViewById(R.id.btn_sync).performClick();
            await(() -> shows(info, R.id.text_ble_ver, "3.3.0") && shows(info, R.id.text_WiFi_ver, "1.1.0")
                    && cloud("/app/locks/info/" + lock.sn).getAsJsonObject("data").has("finger_ver")); // synced: as the lock reported them
        }
    }

    /** The settings of the lock of model, from its tile in the lock list and its home. */
    private static Activity settings(Activity main, String model) throws Exception {
        Activity home = tap(find(main, v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock && ((Lock) v.getTag()).getModel().equals(model)));
        return tap(find(home, v -> v.getId() == R.id.right_layout));
    }

    private static boolean shows(Activity screen, int id, String text) {
        return ((TextView) screen.findViewById(id)).getText().toString().equals(text);
    }

    /**
     * The lock log upload, from the lock's settings: the log screen reads the lock's log over BLE
     * (its size, then its groups over the OTA link, each checked by its CRC32), the lock clears it,
     * and the screen uploads it to the log server (the stand-in cloud).
     */
    @Test
    public void uploadTheLockLogOverBle() throws Exception {
        lock = new StandInLock(false);
        lock.log = new byte[]{12, 0, (byte) 255, 7};
        Activity home = lockHome();
        System.setProperty("c01.log.url", HttpClient.baseUrl); // LogUploadTask reads it once per sandbox
        try {
            Activity settings = tap(find(home, v -> v.getId() == R.id.right_layout));
            Activity log = tap(find(settings, v -> v.getId() == R.id.setting_log_row));
            find(log, v -> v.getId() == R.id.tv_label && ((TextView) v).getText().toString().equals(log.getString(R.string.post_successful)));
        } finally {
            System.clearProperty("c01.log.url");
        }
        assertEquals(0, lock.log.length);
        assertTrue(account.lockCloud.lockLog(lock.sn).startsWith("12,0,255,7,")); // then the group's padding and CRC32
    }

    /**
     * The owner shares the lock (with its secure chip) with a second account; that account's
     * lock list offers to activate it: the chip steps with the cloud, the clock, the permission,
     * the lock's passwords and details over BLE; the lock knows the user and the cloud makes the
     * permission active.
     */
    @Test
    public void activateASharedLockOverBle() throws Exception {
        lock = new StandInLock(true);
        account = new LockAccount();
        account.signUp(PHONE, "secret");
        account.signUp("13800000032", "secret");
        LockAccount.post("/app/pro/bindDevice", token(), "{\"sn\":\"" + lock.sn + "\",\"device_type\":0,\"model\":\"C30\",\"remark\":\"Front door\"}");
        String guest = LockAccount.post("/app/app-user/login", null, "{\"cellphone\":\"13800000032\",\"password\":\"secret\"}")
                .getAsJsonObject("data").get("uid").getAsString();
        LockAccount.post("/app/lock/users/assign/lock/" + guest + "/" + lock.sn + "/2", token(),
                "{\"start_time\":\"2024-01-01 00:00:00\",\"end_time\":\"2099-12-31 23:59:59\"}");
        Activity main = LockAccount.signIn("13800000032", "secret");
        Activity activate = tap(find(main, v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock));
        assertTrue(activate instanceof ActiveLockActivity);
        activate.findViewById(R.id.btn_submit).performClick();
        await(activate::isFinishing);
        assertTrue(lock.users.containsKey(guest));
        JsonObject shared = LockAccount.post("/app/pro/deviceList", LockAccount.token("13800000032", "secret"), "")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1, shared.getAsJsonObject("users").get("status").getAsInt());
        assertEquals("1.0.0", shared.get("sw_ver").getAsString());
    }

    /**
     * The owner puts the lock on the phone's Wi-Fi from its settings: the lock takes the
     * network's name and password over BLE and reports each step of joining; the screen shows
     * success and the cloud keeps the network.
     */
    @Test
    public void joinTheLockToWifiOverBle() throws Exception {
        lock = new StandInLock(false);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Activity home = lockHome();
        Activity settings = tap(find(home, v -> v.getId() == R.id.right_layout));
        Activity join = tap(find(settings, v -> v.getId() == R.id.setting_wifi_join_row));
        ((TextView) join.findViewById(R.id.ssid_input)).setText("Home");
        ((TextView) join.findViewById(R.id.password_input)).setText("wifi-secret");
        join.findViewById(R.id.next_button).performClick();
        find(join, v -> v.getId() == R.id.btn_go_on);
        assertEquals("Home", lock.ssid);
        assertEquals("wifi-secret", lock.wifiPassword);
        assertEquals("Home", cloud("/app/locks/info/" + lock.sn).getAsJsonObject("data").get("ssid").getAsString());
    }

    /** The owner turns the lock's volume down in its settings: the lock takes it, the cloud keeps it, the screen shows it. */
    @Test
    public void setTheLockVolumeOverBle() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        Activity settings = tap(find(home, v -> v.getId() == R.id.right_layout));
        Activity beep = tap(find(settings, v -> v.getId() == R.id.setting_beep_row));
        beep.findViewById(R.id.text_volume_setting).performClick();
        AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
        levels.getListView().performItemClick(null, 2, 2); // "Low"
        TextView shown = beep.findViewById(R.id.text_volume);
        await(() -> lock.volume == 1 && shown.getText().toString().equals(beep.getString(R.string.volume_low)));
        assertEquals("1", cloud("/app/locks/info/" + lock.sn).getAsJsonObject("data").get("volume").getAsString());
    }

    /** The owner deletes the lock from the lock list: the lock clears its permissions over BLE, the cloud unbinds it, the list drops it. */
    @Test
    public void deleteALockFromTheList() throws Exception {
        lock = new StandInLock(false);
        Activity main = signIn(lock);
        lock.users.put(ByteUtils.bytesToHex(Arrays.copyOf(ByteUtils.hexToBytes(UserSession.getUid()), 6)), new int[16]);
        find(main, v -> v.getId() == R.id.actionText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right_btn).performClick();
        await(() -> lock.users.isEmpty() && cloud("/app/pro/deviceList").getAsJsonArray("data").size() == 0);
        await(() -> LockAccount.find(main.getWindow().getDecorView(), v -> v.getTag() instanceof Lock) == null);
    }

    /**
     * The owner syncs the passwords, cards and fingerprints the lock holds into their screens and
     * deletes one of each: the lock drops it, the app's rows go, the cloud drops the fingerprint.
     */
    @Test
    public void deleteAPasswordACardAndAFingerprintOverBle() throws Exception {
        lock = new StandInLock(false);
        lock.cards.put(1, ByteUtils.bytesToInts(ByteUtils.hexToBytes("00000000000000" + "1A2B3CFFFFFF" + "0000000000000000F66719FF")));
        lock.fingerprints.put(1, new int[9]);
        Activity home = lockHome();
        Activity passwords = tap(home.findViewById(R.id.item_password));
        passwords.findViewById(R.id.btn_sync).performClick();
        find(passwords, v -> v.getId() == R.id.textview_delete && v.getTag() != null).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right_btn).performClick();
        await(() -> lock.passwords.isEmpty() && DBHelper.getInstance().queryPasswords(UserSession.getUserId(), lock.sn, 1).isEmpty());
        Activity cards = tap(home.findViewById(R.id.item_card));
        cards.findViewById(R.id.btn_sync).performClick();
        find(cards, v -> v.getId() == R.id.swipe_delete && v.getTag() != null).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> lock.cards.isEmpty() && DBHelper.getInstance().queryCards(UserSession.getUserId(), lock.sn, 1).isEmpty());
        Activity fingerprints = tap(home.findViewById(R.id.item_fingerprint));
        fingerprints.findViewById(R.id.btn_sync).performClick();
        find(fingerprints, v -> v.getId() == R.id.dl_check && v.getTag() != null).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> lock.fingerprints.isEmpty() && DBHelper.getInstance().queryFingerprints(UserSession.getUserId(), lock.sn, 1).isEmpty());
        await(() -> cloud("/app/lock/finger/getlockfinger/" + lock.sn + "/" + UserSession.getUid()).getAsJsonArray("data").size() == 0);
    }

    /**
     * A password the app and the cloud list but the lock no longer holds (it answers result 2) is
     * deleted from its detail screen: the app drops it and so does the cloud.
     */
    @Test
    public void deleteAPasswordTheLockDoesNotHold() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        LockAccount.post("/app/lock/password/add", token(), "{\"sn\":\"" + lock.sn + "\",\"password_id\":1,\"remark\":\"Owner\"}");
        Activity passwords = tap(home.findViewById(R.id.item_password));
        passwords.findViewById(R.id.btn_sync).performClick();
        await(() -> passwords.getString(R.string.password_synchronized_to_lock_successfully).equals(ShadowToast.getTextOfLatestToast()));
        lock.passwords.clear();
        Activity detail = tap(find(passwords, v -> v.getId() == R.id.linear_item && v.getTag() instanceof Password && ((Password) v.getTag()).getPassword_id() == 1));
        detail.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right_btn).performClick();
        await(() -> detail.isFinishing() && DBHelper.getInstance().queryPasswords(UserSession.getUserId(), lock.sn, 1).isEmpty());
        await(() -> cloud("/app/lock/password/getlockpassword/" + lock.sn + "/" + UserSession.getUid()).getAsJsonArray("data").size() == 0);
    }

    /**
     * The owner syncs the lock's details from its settings: the lock answers its clock, then its
     * device information; the screen shows the firmware version the lock runs and the cloud keeps it.
     */
    @Test
    public void syncTheLockInfoOverBle() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        lock.swVersion = "1.3.0";
        Activity settings = tap(find(home, v -> v.getId() == R.id.right_layout));
        Activity info = tap(find(settings, v -> v.getId() == R.id.setting_lock_info_row));
        info.findViewById(R.id.btn_sync).performClick();
        TextView version = info.findViewById(R.id.text_sw_ver);
        await(() -> version.getText().toString().equals("1.3.0"));
        await(() -> cloud("/app/locks/info/" + lock.sn).getAsJsonObject("data").get("sw_ver").getAsString().equals("1.3.0"));
    }

    /**
     * From the lock's settings the owner sets the voice prompts' type (the lock and the cloud keep
     * it, the screen shows it), then clears the lock's passwords (the lock and the app drop them).
     */
    @Test
    public void setTheVoiceTypeAndClearThePasswordsOverBle() throws Exception {
        lock = new StandInLock(false);
        Activity home = lockHome();
        Activity settings = tap(find(home, v -> v.getId() == R.id.right_layout));
        Activity beep = tap(find(settings, v -> v.getId() == R.id.setting_beep_row));
        beep.findViewById(R.id.text_voice_setting).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // a voice
        TextView shown = beep.findViewById(R.id.text_voice);
        await(() -> lock.settings.containsKey(0x0F) && shown.getText().toString().equals(beep.getString(R.string.voice_type_voice)));
        assertEquals(1, lock.settings.get(0x0F)[0]);
        assertEquals("1", cloud("/app/locks/info/" + lock.sn).getAsJsonObject("data").get("voice_type").getAsString());
        Activity clear = tap(find(settings, v -> v.getId() == R.id.setting_clear_data_text));
        clear.findViewById(R.id.clear_password).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> lock.passwords.isEmpty());
    }

    /**
     * The owner deletes the lock from its settings: the lock resets to its factory state over BLE
     * (no users, settings or passwords but the first), the app forgets it and the cloud unbinds it.
     */
    @Test
    public void deleteTheLockFromItsSettingsResetsIt() throws Exception {
        lock = new StandInLock(false);
        lock.settings.put(0x0B, new int[]{1});
        lock.volume = 0;
        Activity home = lockHome();
        lock.users.put(ByteUtils.bytesToHex(Arrays.copyOf(ByteUtils.hexToBytes(UserSession.getUid()), 6)), new int[16]);
        Activity settings = tap(find(home, v -> v.getId() == R.id.right_layout));
        find(settings, v -> v.getId() == R.id.setting_delete_lock_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right_btn).performClick();
        await(() -> settings.isFinishing() && cloud("/app/pro/deviceList").getAsJsonArray("data").size() == 0);
        assertTrue(lock.users.isEmpty() && lock.settings.isEmpty());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(lock.passwords.size(), lock.volume));
        assertTrue(DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), lock.sn).isEmpty());
    }

    /**
     * An E20's video set-up from its home, where the video is not set up yet: the lock gives its
     * video module's P2P uid and password over BLE and the cloud keeps them. A doorbell push with
     * them then opens the live view, which connects to the camera and starts its channel; with a
     * wrong password the live view offers to reconnect.
     */
    @Test
    public void setUpTheE20VideoUpToTheLiveView() throws Exception {
        lock = new StandInLock("E20", StandInLock.Module.WIFI, false);
        Activity home = lockHome();
        find(home, v -> v.getId() == R.id.text_video_status);
        Activity setup = tap(home.findViewById(R.id.btn_pair));
        assertTrue(setup instanceof YJVideoInfoActivity);
        TextView result = (TextView) find(setup, v -> v.getId() == R.id.sync_result_text);
        assertEquals(setup.getString(R.string.device_sync_success), result.getText().toString());
        JsonObject video = LockAccount.post("/app/E2/getPwd", token(), "{\"sn\":\"" + lock.sn + "\"}").getAsJsonObject("data");
        assertEquals(Arrays.asList(lock.videoUid, lock.videoPassword), Arrays.asList(video.get("uid").getAsString(), video.get("pwd").getAsString()));
        setup.findViewById(R.id.btn_next).performClick();
        Activity live = ring(video);
        await(() -> live.findViewById(R.id.speak_button).hasOnClickListeners() && !live.findViewById(R.id.loading_progressbar).isShown());
        assertFalse(live.findViewById(R.id.reconnect_layout).isShown());
        live.findViewById(R.id.close_button).performClick();
        video.addProperty("pwd", "wrong");
        Activity refused = ring(video);
        find(refused, v -> v.getId() == R.id.reconnect_layout);
        assertFalse(refused.findViewById(R.id.speak_button).hasOnClickListeners());
    }

    /** The doorbell push of the lock (Aliyun, type 20) with its video login, opened: the live view its call screen opens. */
    private static Activity ring(JsonObject video) throws Exception {
        video.addProperty("time", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageReceiver.ACTION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(MessageReceiver.EXTRA_MAP_JSON, "{\"type\":20,\"data\":" + new Gson().toJson(video.toString()) + "}"));
        return tap(LockAccount.next().findViewById(R.id.open_live));
    }

    /**
     * The owner puts an NB-IoT lock on the network from its settings: the detection finds its NB-IoT
     * module, the cloud registers the module (its IMEI, IMSI and the SIM card typed), the lock joins
     * and takes the heartbeat; the screen shows success. Opened again from the list, its settings
     * take it off the network: the lock leaves it and the cloud drops the module.
     */
    @Test
    public void joinAnNbIotLockToTheNetworkAndLeaveItOverBle() throws Exception {
        lock = new StandInLock("531", StandInLock.Module.NB_IOT, false);
        Activity main = signIn(lock);
        Activity home = tap(find(main, v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock));
        Activity settings = tap(find(home, v -> v.getId() == R.id.right_layout));
        Activity join = tap(find(settings, v -> v.getId() == R.id.setting_gateway_status_text)); // after its detection
        assertTrue(join instanceof NbIotNetActivity);
        find(join, v -> v.getId() == R.id.response_zigbee_connect).performClick();
        ((EditText) find(join, v -> v.getId() == R.id.input_code)).setText("89860012345678901234");
        find(join, v -> v.getId() == R.id.btn_submit).performClick();
        TextView result = (TextView) find(join, v -> v.getId() == R.id.status_text);
        assertEquals(join.getString(R.string.operation_success), result.getText().toString());
        assertTrue(lock.joined && lock.heartbeat == 0x2d);
        JsonObject stored = cloud("/app/locks/info/" + lock.sn).getAsJsonObject("data");
        assertEquals(Arrays.asList(lock.imei, "89860012345678901234"), Arrays.asList(stored.get("nb_imei").getAsString(), stored.get("nb_card").getAsString()));
        home = tap(find(main, v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock && ((Lock) v.getTag()).getNb_imei() != null));
        settings = tap(find(home, v -> v.getId() == R.id.right_layout));
        find(settings, v -> v.getId() == R.id.setting_gateway_status_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right_btn).performClick();
        await(() -> !lock.joined && !cloud("/app/locks/info/" + lock.sn).getAsJsonObject("data").has("nb_imei"));
    }
}
