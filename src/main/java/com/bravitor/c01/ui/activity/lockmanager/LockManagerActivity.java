/*
 * Shows one lock's state and its management menu, and runs a Bluetooth open-door attempt for it.
 * The lock arrives as a Serializable under "EXTRA_LOCK", is saved and restored under the same key,
 * and is passed on to each sub-screen in a Bundle. EventBus handlers copy incoming lock data into
 * that working copy and repaint the battery, signal, pop/sensor and firmware-badge views. An open
 * attempt starts in startPairing, which checks network, Bluetooth and location, disables the pair
 * button and posts message 0 (scan) or 52 (open) to ActivityHandler. Messages 53, 54 and 5 enable
 * the button again. A java.util.Timer runs LockManagerRefreshTask every 10 s; onPause stops it and
 * onResume rebuilds it, and each onResume also fetches lock info over HTTP.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.ContactSaveEvent;
import com.bravitor.c01.event.GatewayChangeEvent;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.event.DeleteLockEvent;
import com.bravitor.c01.event.PermissionHandoverEvent;
import com.bravitor.c01.event.LockUpdateHolder;
import com.bravitor.c01.event.LockStateEvent;
import com.bravitor.c01.event.LockRefreshEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.ui.activity.card.CardManagerActivity;
import com.bravitor.c01.ui.activity.fingerprint.FingerprintManagerActivity;
import com.bravitor.c01.ui.activity.locksetting.EmergencyContactActivity;
import com.bravitor.app.ui.activity.password.PasswordManagerActivity;
import com.bravitor.c01.ui.activity.token.TokenManagerActivitySwipeAdapter;
import com.bravitor.c01.ui.activity.voice.VoiceListActivity;
import com.bravitor.ui.activity.wrist.WristManagerActivitySwipeAdapter;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.UidCommand;
import com.bravitor.c01.customview.gesturelock.DensityUtils;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.util.VersionUtils;
import com.bravitor.customview.CustomDialogBuilder;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门锁界面
 */
public class LockManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Working copy of the lock. initView reads it from the intent, onRestoreInstanceState and
     * LockRefreshEvent replace it, and the other event handlers change its fields in place. Most
     * methods dereference it without a null check, so it must be set before they run.
     */
    Lock lock;
    /**
     * Owner record taken from lock.getUser(). initView hides the permission row for level 2, and
     * ContactSaveEvent writes the emergency contact into it.
     */
    private User user;
    /**
     * Device object shared through BaseApplication. bindDevice registers deviceCallback on it, and
     * onResume registers it again.
     */
    BleDevice device;
    private TitleBar titleBar;

    private ImageView mainBatteryIcon;

    /**
     * Main battery percentage, or battery_not_read when no value is known; written by
     * updateBatteryLevel.
     */
    private TextView batteryLevelText;
    /**
     * Made visible by showVideoUnavailable and made invisible again by resetPairButton.
     */
    private TextView videoStatusText;

    /**
     * Menu rows. onClick opens a sub-screen for each one with the lock in a Bundle. initView hides
     * some of them depending on model, country code and user level.
     */
    private View fingerprintItem;
    private View passwordItem;
    private View tokenItem;
    private View eventsItem;
    private View cardItem;
    private View voiceItem;
    private View emergencyItem;
    private View wristItem;
    private View permissionItem;

    /**
     * Firmware badge in the title bar. updateVersionIcon sets the update icon, or icon_versions_ot
     * when nothing is newer or the user level is 2 or more.
     */
    private ImageView versionIcon;

    /**
     * Loaded only at the end of initView, so it is null while initView is still running.
     */
    private Animation loadingAnimation;
    /**
     * Spins with loadingAnimation during an open attempt; case 5 of the handler clears the
     * animation.
     */
    ImageView pairingIcon;
    /**
     * Its enabled state doubles as the busy flag. startPairing disables it, and onClick refuses
     * every click while it is disabled.
     */
    Button pairButton;
    private Vibrator vibrator;
    /**
     * normalInfoLayout holds the single-battery and signal views. For E20 locks updateBatteryInfo
     * hides it and shows batteryLayout with two battery readings.
     */
    private LinearLayout batteryLayout, normalInfoLayout;
    private TextView secondBatteryText;
    private ImageView batteryLevelIcon;
    private ImageView secondBatteryIcon;
    private TextView batteryText;
    private TextView signalText;
    private ImageView signalIcon;
    /**
     * The pop and sensor icons and texts are shown only for some models, and only when a gateway
     * is set.
     */
    private ImageView popIcon;
    private TextView popStatusText;
    private TextView sensorStatusText;
    private ImageView sensorIcon;
    /**
     * Created while the activity is being built on the main thread, so the no-argument Handler
     * constructor binds to the main Looper and every message runs on the UI thread.
     */
    LockManagerActivity.ActivityHandler handler = new LockManagerActivity.ActivityHandler(this);
    /**
     * Timeout for an open attempt, built with 15 * 1000 and 1000 and a LockManagerOpenDoorTimeout
     * for this activity. startPairing restarts it; case 5 and onDestroy cancel it.
     */
    TimeoutTimer pairTimer = new TimeoutTimer(15 * 1000, 1000, new LockManagerOpenDoorTimeout(LockManagerActivity.this));
    /**
     * Field initializers run top to bottom, so pairTimer already exists when it is handed to the
     * callback here. Declaring this field above pairTimer would pass null. The activity is passed
     * twice, once for each parameter type.
     */
    private AbsBleCallback deviceCallback = new LockManagerCommandCallback(LockManagerActivity.this, this, pairTimer);
    /**
     * refreshTimer and refreshTask are replaced as a pair. onPause cancels the timer and sets it
     * to null, and onResume creates a new timer and task only when the field is null.
     */
    Timer refreshTimer = new Timer();
    TimerTask refreshTask = new LockManagerRefreshTask(LockManagerActivity.this);

    /**
     * Called for handler message 500. Swaps the pair button into a video-unavailable state with a
     * fixed label, a new click listener and a visible status text.
     */
    private void showVideoUnavailable() {
        pairingIcon.setImageResource(R.drawable.icon_video_try_to_connect);
        Drawable tryDrawable = getResources().getDrawable(R.drawable.btn_video_replay_selector);
        // Draws the selector into a 30 dp square ARGB_8888 bitmap, so the top compound drawable
        // has a fixed size whatever the selector's intrinsic size. The snapshot holds the
        // selector's current state only.
        Bitmap bitmap = Bitmap.createBitmap(DensityUtils.dip2px(LockManagerActivity.this, 30),
                DensityUtils.dip2px(LockManagerActivity.this, 30), Bitmap.Config.ARGB_8888);
        tryDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        tryDrawable.draw(new Canvas(bitmap));
        // Scales to the same 30 dp size, so the dimensions stay the same.
        bitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(LockManagerActivity.this, 30),
                DensityUtils.dip2px(LockManagerActivity.this, 30), false);
        tryDrawable = new BitmapDrawable(getResources(), bitmap);
        pairButton.setCompoundDrawablesWithIntrinsicBounds(null, tryDrawable, null, null);
        pairButton.setText("视频功能不可用");
        // The button no longer goes through onClick's busy check until resetPairButton installs a
        // different listener.
        pairButton.setOnClickListener(new LockManagerVideoClickListener(LockManagerActivity.this));
        videoStatusText.setVisibility(View.VISIBLE);
    }

    /**
     * Used only from onResume for E20 locks. Posts {"sn": <serial>} with the session token. If
     * lock is null, buildSnJson returns "" and that empty body is sent.
     */
    private void fetchPassword() {
        String jsonBody = buildSnJson();
        HttpClient.post("/app/E2/getPwd", UserSession.getToken(), jsonBody, new VideoInfoResponseCallback(this, this));
    }

    /**
     * Runs on every onResume. Builds the path from the serial, so serial "X1" requests
     * /app/locks/info/X1, and lock must not be null.
     */
    final void fetchLockInfo() {
        HttpClient.get("/app/locks/info/" + lock.getSn(), UserSession.getToken(), new LockInfoResponseCallback(this, this));
    }

    /**
     * Must run before any method that calls device, because device stays null until it does.
     * initView calls it first.
     */
    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    /**
     * Returns "" for a null lock and also when put throws JSONException. Otherwise it returns a
     * one-key object, so serial "X1" gives {"sn":"X1"}.
     */
    private String buildSnJson() {
        if (lock == null) {
            return "";
        }
        JSONObject obj = new JSONObject();
        String jsonBody = "";
        try {
            obj.put("sn", lock.getSn());
            jsonBody = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * The checks run in this order: network, then Bluetooth, then location. Each failure shows a
     * message and returns before the button changes, so the button stays enabled and no timer
     * starts.
     */
    final void startPairing() {
        Logger2.warn("Bluetooth open");
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.message_cant_work_no_bluetooth);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.message_no_locator);
            return;
        }
        // Disabling the button here blocks every menu row in onClick until a handler case enables
        // it again.
        pairButton.setEnabled(false);
        pairButton.setText(R.string.opening);
        // By the time a click can reach this method initView has finished, so loadingAnimation has
        // already been loaded.
        if (loadingAnimation != null) {
            pairingIcon.startAnimation(loadingAnimation);
        } else {
            pairingIcon.setAnimation(loadingAnimation);
            pairingIcon.startAnimation(loadingAnimation);
        }
        // Restarts the timeout so each attempt gets a fresh time window.
        if (pairTimer != null) {
            pairTimer.restart();
        }
        // Both messages go through the handler queue, so scanning or opening runs after this
        // method returns. A connected device skips the scan and goes straight to the open command.
        if (device.isConnected()) {
            handler.sendEmptyMessage(52);
        } else {
            //Scan and open
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Called for handler message 501. Restores the pairing icon, open-door label and drawable,
     * hides the video status text and installs LockManagerClickListener instead of this activity.
     */
    private void resetPairButton() {
        pairingIcon.setImageResource(R.drawable.lockmanager_icon_pairing);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_bottom_opendoor_selector);
        pairButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        pairButton.setText(R.string.open_door_with_bluetooth);
        videoStatusText.setVisibility(View.INVISIBLE);
        pairButton.setOnClickListener(new LockManagerClickListener(LockManagerActivity.this));
    }

    /**
     * Used for E20 locks only. It looks up the two-battery views on every call, hides the normal
     * info row and shows the battery layout.
     */
    private void updateBatteryInfo() {
        batteryLayout = (LinearLayout) findViewById(R.id.ll_battery);
        batteryLevelIcon = (ImageView) findViewById(R.id.iv_battery_level);
        secondBatteryIcon = (ImageView) findViewById(R.id.iv_second_battery);
        batteryText = (TextView) findViewById(R.id.tv_battery);
        secondBatteryText = (TextView) findViewById(R.id.tv_second_battery);

        normalInfoLayout.setVisibility(View.GONE);
        batteryLayout.setVisibility(View.VISIBLE);

        // Only null counts as unknown here. An empty string passes this check and reaches
        // Integer.valueOf.
        if (lock.getBattery() != null) {
            batteryText.setText(this.getResources().getString(R.string.battery)
                    .concat(" ".concat(lock.getBattery().concat("%"))));
            // Buckets: up to 10 gives one, 11-20 two, 21-30 three, 31-50 four, 51-60 five, 61-70
            // six, 71-80 seven, anything higher eight. For example 45 gives four. Text that is not
            // an integer makes Integer.valueOf throw NumberFormatException.
            Integer currentBattery = Integer.valueOf(lock.getBattery());
            if (currentBattery <= 10) {
                batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_one);
            } else if (currentBattery > 10 && currentBattery <= 20) {
                batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_two);
            } else if (currentBattery > 20 && currentBattery <= 30) {
                batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_three);
            } else if (currentBattery > 30 && currentBattery <= 50) {
                batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_four);
            } else if (currentBattery > 50 && currentBattery <= 60) {
                batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_five);
            } else if (currentBattery > 60 && currentBattery <= 70) {
                batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_six);
            } else if (currentBattery > 70 && currentBattery <= 80) {
                batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_seven);
            } else {
                batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_eight);
            }
        } else {
            batteryText.setText(R.string.battery_not_read);
            batteryLevelIcon.setBackgroundResource(R.drawable.icon_battery_nine);
        }
        if (lock.getBattery1() != null) {
            Integer battery1Value = Integer.valueOf(lock.getBattery1());
            // Rounds down to a multiple of ten by integer division. For example 37 becomes 30 and
            // 29 becomes 20.
            int battery1Int = battery1Value / 10;
            battery1Int = battery1Int * 10;
            String secondBatteryStr = Integer.toString(battery1Int);

            // After rounding, any reading below 30 counts as low. For example 29 rounds to 20 and
            // shows the low-power text with no percentage.
            if (battery1Int <= 20) {
                secondBatteryIcon.setBackgroundResource(R.drawable.icon_battery_second_tag_lowest);
                String lowLevel = getResources().getString(R.string.battery_second_low_power);
                secondBatteryText.setText(lowLevel);
            } else {
                String secondBatteryLabel = getResources().getString(R.string.battery_second);
                // Builds the label, percentage and % sign. For example 37 shows as
                // "<battery_second> 30%".
                String realLabel = secondBatteryLabel.concat(" ".concat(secondBatteryStr.concat("%")));
                secondBatteryText.setText(realLabel);
                secondBatteryIcon.setBackgroundResource(R.drawable.icon_battery_second_tag);
            }
        } else {
            secondBatteryText.setText(R.string.battery_not_read);
            secondBatteryIcon.setBackgroundResource(R.drawable.icon_battery_second_tag);
        }
    }

    /**
     * Shown from onClick when the lock has no SSID, gateway or cat-eye serial. It is skipped while
     * the activity is finishing, because a dialog needs a live activity window.
     */
    private void showNoticeDialog() {

        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.hideView(1);
            builder.setMessage(R.string.message_for_no_wirelss_notice);
            builder.setPositiveButton(R.string.i_know, null);
            builder.show();
        }

    }

    /**
     * Expects the intent to carry a Lock under "EXTRA_LOCK". With extras present but no lock, it
     * finishes and returns before touching any view.
     */
    @Override
    public void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            } else {
                user = lock.getUser();
            }
        }
        // The device must be bound before the rest of initView and any click handler use it.
        bindDevice();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        titleBar = initTitleBar();
        titleBar.setTitle(lock.getRemark());
        titleBar.setStyle(1);
        titleBar.setRightType(1);

        versionIcon = titleBar.findViewById(R.id.lock_vesion_icon);
        // This local shadows the user field. Levels below 2 get a computed update badge. Any other
        // level, or a null user, gets the default icon.
        User user = lock.getUser();
        if (user!=null&&user.getLevel() < 2){
            updateVersionIcon(lock, versionIcon);
        }else{
            versionIcon.setImageResource(R.drawable.icon_versions_ot);
        }
        pairingIcon = findViewById(R.id.iv_pairing);
        videoStatusText = findViewById(R.id.text_video_status);
        titleBar.setRightOnClickListener(new LockManagerSettingClickListener(LockManagerActivity.this));
        normalInfoLayout = (LinearLayout)findViewById(R.id.ll_normal_info);
        mainBatteryIcon = (ImageView)findViewById(R.id.iv_main_battery);
        batteryLevelText = (TextView)findViewById(R.id.tv_main_battery_value);
        signalIcon = (ImageView)findViewById(R.id.iv_signal_level);
        signalText = (TextView)findViewById(R.id.tv_signal_value);
        
        // The signal row appears only when a gateway serial is set and getModels() is not 0. Its
        // visibility is decided here, before the pop/sensor block that tests it.
        if(lock != null){
            String battery = lock.getBattery();
            updateBatteryLevel(battery);
            String zigbee = lock.getGateway_sn();
            if (!TextUtils.isEmpty(zigbee)) {
                if ( lock.getModels() == 0) {
                    signalIcon.setVisibility(View.GONE);
                    signalText.setVisibility(View.GONE);
                } else {
                    signalIcon.setVisibility(View.VISIBLE);
                    signalText.setVisibility(View.VISIBLE);
                    updateSignalState(lock.getStatus(), lock.getZigbee_signal());
                }
            } else {
                signalIcon.setVisibility(View.GONE);
                signalText.setVisibility(View.GONE);
            }
        }
        
        sensorIcon = (ImageView)findViewById(R.id.iv_sensor);
        popIcon = (ImageView)findViewById(R.id.iv_pop);
        popStatusText = (TextView)findViewById(R.id.tv_pop_status);
        sensorStatusText = (TextView)findViewById(R.id.tv_sensor_status);

        // Pop and sensor values are read now; their text is set after the visibility block below.
        Integer lockPop = lock.getLock_pop();
        Integer lockSensor = lock.getLock_sensor();

        // Derive the model from the serial number when it is missing
        if (lock.getModel()==null){
            // Takes the four characters at positions 3-6 of the shown serial; a serial shorter
            // than 7 characters makes substring throw. The first matching check wins, so "C1N" is
            // tested before "C1", and "TU1" is split out inside the "U1" branch. For example
            // "XC1N" becomes C1N. Anything unmatched falls back to E1. The derived model is only
            // set on the in-memory lock.
            String c_model = lock.getShowSn().substring(3,7);
            if (c_model.contains("E1")){
                lock.setModel("E1");
            }else if (c_model.contains("C1N")){
                lock.setModel("C1N");
            }else if (c_model.contains("C1")){
                lock.setModel("C1");
            }else if (c_model.contains("C2")){
                lock.setModel("C2");
            }else if (c_model.contains("C30")){
                lock.setModel("C30");
            }else if (c_model.contains("C32")){
                lock.setModel("C32");
            }else if (c_model.contains("U1")){
                if (c_model.contains("TU1")){
                    lock.setModel("TU1");
                }else{
                    lock.setModel("U1");
                }
            }else if (c_model.contains("530")){
                lock.setModel("530");
            }else if (c_model.contains("531")){
                lock.setModel("531");
            }else if (c_model.contains("532")){
                lock.setModel("532");
            }else if (c_model.contains("533")){
                lock.setModel("533");
            }else if (c_model.contains("534")){
                lock.setModel("534");
            }else if (c_model.contains("E20")){
                lock.setModel("E20");
            }else{
                lock.setModel("E1");
            }
        }
        // Exact matches only, so TU1 is not included. Pop/sensor views appear only when the signal
        // row was made visible above, which requires a gateway and a non-zero models value.
        if(lock.getModel().equals("C2") || lock.getModel().equals("U1")){
            if (signalText.getVisibility() == View.VISIBLE){
                popIcon.setVisibility(View.VISIBLE);
                sensorIcon.setVisibility(View.VISIBLE);
                popStatusText.setVisibility(View.VISIBLE);
                sensorStatusText.setVisibility(View.VISIBLE);
            }else{
                popIcon.setVisibility(View.GONE);
                sensorIcon.setVisibility(View.GONE);
                popStatusText.setVisibility(View.GONE);
                sensorStatusText.setVisibility(View.GONE);
            }
        }else{
            popIcon.setVisibility(View.GONE);
            sensorIcon.setVisibility(View.GONE);
            popStatusText.setVisibility(View.GONE);
            sensorStatusText.setVisibility(View.GONE);
        }

        // A null value shows the default text, 1 and 0 map to their own strings, and any other
        // value leaves the text from the layout.
        if(lockPop == null){
            popStatusText.setText(R.string.c2_status_def);
        } else if (1 == lockPop) {
            popStatusText.setText(R.string.c2_status_pop_exist);
        } else if (lockPop == 0) {
            popStatusText.setText(R.string.c2_status_pop_no_exist);
        }
        if(lockSensor == null){
            sensorStatusText.setText(R.string.c2_status_def);
        } else if (1 == lockSensor) {
            sensorStatusText.setText(R.string.c2_status_sensor_unlock);
        } else if (lockSensor == 0) {
            sensorStatusText.setText(R.string.c2_status_sensor_lock);
        }

        // The pair button starts with this activity as its listener, so its clicks go through
        // onClick's busy check.
        pairButton = (Button) findViewById(R.id.btn_pair);
        pairButton.setOnClickListener(this);

        fingerprintItem = findViewById(R.id.item_fingerprint);
        passwordItem = findViewById(R.id.item_password);
        tokenItem = findViewById(R.id.item_token);
        eventsItem = findViewById(R.id.item_events);
        cardItem = findViewById(R.id.item_card);
        voiceItem = findViewById(R.id.item_voice);
        emergencyItem = findViewById(R.id.item_emergency);
        wristItem = findViewById(R.id.item_wrist);

        permissionItem = findViewById(R.id.item_permission);
        View emergencyLine = findViewById(R.id.divider4);
        fingerprintItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        tokenItem.setOnClickListener(this);
        eventsItem.setOnClickListener(this);
        cardItem.setOnClickListener(this);
        voiceItem.setOnClickListener(this);
        // The emergency row and its divider show only for country code "+86". getCountryCode must
        // not return null, since equals is called on it.
        if (UserSession.getCountryCode().equals("+86")) {
            emergencyItem.setOnClickListener(this);
        } else {
            emergencyItem.setVisibility(View.GONE);
            emergencyLine.setVisibility(View.GONE);
        }

        wristItem.setOnClickListener(this);
        permissionItem.setOnClickListener(this);
        // getModel is never null here, because the block above always assigns a model when one is
        // missing.
        if (lock.getModel().equals("U1") || "TU1".equals(lock.getModel())) {
            cardItem.setVisibility(View.GONE);
            wristItem.setVisibility(View.GONE);
        }
        // The permission row is hidden for C32, C30, TU1 and E20, and also, below, for users of
        // level 2.
        if ("C32".equals(lock.getModel()) || "C30".equals(lock.getModel()) || "TU1".equals(lock.getModel()) || "E20".equals(lock.getModel())) {
            permissionItem.setVisibility(View.GONE);
        }
        if (this.user!=null&&this.user.getLevel() == 2 ){
            permissionItem.setVisibility(View.GONE);
        }
        // Hide voice settings for C1
        if("C1".equals(lock.getModel()))
        {
            voiceItem.setVisibility(View.GONE);
        }

        // Runs the task after 1000 ms and then every 10000 ms on the Timer's own background
        // thread, not on the UI thread.
        refreshTimer.schedule(refreshTask, 1000, 1000 * 10);
        if ("E20".equals(lock.getModel())) {
            updateBatteryInfo();
        }

        // The network-setup prompt appears only for E20, C32, C30 and TU1, only for users below
        // level 1, and only when the SSID is null. An empty SSID string does not trigger it.
        if (("E20".equals(lock.getModel()) ||
                "C32".equals(lock.getModel()) || "C30".equals(lock.getModel())
                || "TU1".equals(lock.getModel())) && this.user != null && this.user.getLevel() < 1) {
            if (lock.getSsid() == null && this.user.getLevel() < 2) {
                showConfirmDialog(false);
            }
        }

        // A linear interpolator keeps the loading spin at a steady speed.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);

    }

    /**
     * While an open attempt holds the pair button disabled, every row, including the pair button,
     * shows a toast instead of acting.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);

        if (!pairButton.isEnabled()) {
            showToastById(R.string.message_cant_to_do_while_pairing);
            return;
        }
        switch (view.getId()) {
            case R.id.btn_pair:
                startPairing();
                break;
            case R.id.item_events://Record
                openActivity(EventsActivity.class, bundle);
                break;
            case R.id.item_card://Card Management:
                openActivity(CardManagerActivity.class, bundle);
                break;

            case R.id.item_fingerprint://Fingerprint Management:
                openActivity(FingerprintManagerActivity.class, bundle);
                break;
            case R.id.item_password://Password Management:
                openActivity(PasswordManagerActivity.class, bundle);
                break;
            case R.id.item_permission://Permission Management:
                openActivity(PermissionManagerActivity.class, bundle);
                break;
            case R.id.item_token://Token Management:
                openActivity(TokenManagerActivitySwipeAdapter.class, bundle);
                break;
            case R.id.item_wrist://Wrist Strap Management:
                // Drops the Bluetooth connection before the wristband screen opens.
                if (device.isConnected()) {
                    device.disconnectByUser();
                }
                openActivity(WristManagerActivitySwipeAdapter.class, bundle);
                break;
            case R.id.item_voice://Voice Management:
                openActivity(VoiceListActivity.class, bundle);
                break;
            case R.id.item_emergency://Emergency Contacts:
                // Emergency contacts open only when the lock has at least one of SSID, gateway
                // serial or cat-eye serial. Otherwise the notice dialog is shown.
                if (TextUtils.isEmpty(lock.getSsid()) && TextUtils.isEmpty(lock.getGateway_sn()) && TextUtils.isEmpty(lock.getCat_sn())) {
                    showNoticeDialog();
                } else {
                    openActivity(EmergencyContactActivity.class, bundle);
                }
                break;
        }
    }

    /**
     * Stops the open timeout, any scan and the connection before super.onDestroy. After a pause
     * refreshTimer is already null, hence its check.
     */
    @Override
    protected void onDestroy() {
        if (pairTimer != null) {
            pairTimer.cancel();
        }
        if (device != null) {
            if (device.isScanning()) {
                device.stopScan();
            }
            device.disconnectByUser();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Applies only when the event's lock equals the working copy. Copies battery and status,
     * repaints the signal with the stored zigbee signal, and saves the incoming lock object
     * through DBHelper. E20 locks get the two-battery layout; other models get the main battery
     * view.
     */
    @Subscribe
    public void onEvent(LockHolder holder) {
        if (holder != null) {
            Lock l = holder.getLock();
            if (lock != null && lock.equals(l)) {
                String battery = l.getBattery();
                lock.setBattery(battery);
                int status = l.getStatus();
                lock.setStatus(status);
                updateSignalState(status, lock.getZigbee_signal());
                DBHelper.getInstance().updateLock(l);
                if ("E20".equals(lock.getModel())) {
                    updateBatteryInfo();
                } else {
                    updateBatteryLevel(l.getBattery());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // A cancelled java.util.Timer cannot take new tasks; a later schedule() call throws
        // IllegalStateException. onResume therefore builds a new timer and task after a pause.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    /**
     * Registers the BLE callback again, rebuilds the refresh timer after a pause, and refreshes
     * server data. lock must be non-null because it is dereferenced without a check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (device != null) {
            // Re-register the BLE callback
            device.setCallback(deviceCallback);
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTask = new LockManagerRefreshTask(LockManagerActivity.this);
            refreshTimer.schedule(refreshTask, 1000, 1000 * 10);
        }
        if ("E20".equals(lock.getModel())) {
            fetchPassword();
        }
        fetchLockInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key initView reads from the intent, so a restored activity gets the
        // lock back the same way.
        outState.putSerializable("EXTRA_LOCK", lock);
    }


    /**
     * The isJump flag only chooses the message; every caller shown passes false. The positive
     * button starts LockManagerWifiClickListener.
     */
    private void showConfirmDialog(boolean isJump) {

        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.setTitle(R.string.noticeinfo);
            builder.hideView(1);

            if (isJump) {
                builder.setMessage(R.string.message_must_activate_offline_for_user);
            } else {
                builder.setMessage(R.string.message_must_activate_offline);
            }
            builder.setPositiveButton(R.string.cat_eye_config_net, new LockManagerWifiClickListener(LockManagerActivity.this));
            builder.setNegativeButton(R.string.cat_eye_config_cancel, null);
            builder.show();
        }

    }

    /**
     * Shows the main battery level.
     */
    private void updateBatteryLevel(String battery) {
        // Null and empty both show battery_not_read with icon nine. Values use the same buckets as
        // updateBatteryInfo: for example "80" gives seven and "81" gives eight.
        if (!TextUtils.isEmpty(battery)) {
            batteryLevelText.setText(battery.concat("%"));
            Integer currentBattery = Integer.valueOf(battery);
            if (currentBattery <= 10) {
                mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_one);
            } else if (currentBattery > 10 && currentBattery <= 20) {
                mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_two);
            } else if (currentBattery > 20 && currentBattery <= 30) {
                mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_three);
            } else if (currentBattery > 30 && currentBattery <= 50) {
                mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_four);
            } else if (currentBattery > 50 && currentBattery <= 60) {
                mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_five);
            } else if (currentBattery > 60 && currentBattery <= 70) {
                mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_six);
            } else if (currentBattery > 70 && currentBattery <= 80) {
                mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_seven);
            } else {
                mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_eight);
            }
        } else {
            batteryLevelText.setText(R.string.battery_not_read);
            mainBatteryIcon.setBackgroundResource(R.drawable.icon_battery_nine);
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_lock_manager, null);
    }

    @Override
    protected boolean isTitleShadowVisible() {
        return false;
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }


    /**
     * Checks components in a fixed order: touchpad, main firmware, Bluetooth, voice, cat-eye,
     * NB-IoT/wifi, video. The first installed version lower than the available one sets the update
     * icon and returns. If none is lower the default icon is set.
     */
    private void updateVersionIcon(Lock lock, ImageView iv) {
        String newTouchpadFirmwareVersion = lock.getNew_tp_ver();
        String newFirmwareVersion = lock.getNew_mcu_ver();
        String newBluetoothFirmwareVersion = lock.getNew_ble_ver();
        String newVoiceFirmwareVersion = lock.getNew_sc_ver();
        String newCatEyeFirmwareVersion = lock.getNew_zb_ver();
        String newNbIotFirmwareVersion = lock.getNew_wifi_ver();
        String newVideoFirmwareVersion = lock.getNew_vid_ver();

        String oldTouchpadFirmwareVersion = lock.getTp_ver();
        String oldFirmwareVersion = lock.getSw_ver();
        String oldBluetoothFirmwareVersion = lock.getBle_ver();
        String oldVoiceFirmwareVersion = lock.getSc_ver();
        String oldCateyeFirmwareVersion = lock.getZb_ver();
        String oldNbIotFirmwareVersion = lock.getWifi_ver();
        String ssid = lock.getSsid();
        String videoVer = lock.getVideo_sw_version();

        if (VersionUtils.isVersionLower(oldTouchpadFirmwareVersion, newTouchpadFirmwareVersion)) {
            iv.setImageResource(R.drawable.icon_versions_not);
            return;
        }
        if (VersionUtils.isVersionLower(oldFirmwareVersion, newFirmwareVersion)) {
            iv.setImageResource(R.drawable.icon_versions_not);
            return;
        }
        if (VersionUtils.isVersionLower(oldBluetoothFirmwareVersion, newBluetoothFirmwareVersion)) {
            iv.setImageResource(R.drawable.icon_versions_not);
            return;
        }
        if (VersionUtils.isVersionLower(oldVoiceFirmwareVersion, newVoiceFirmwareVersion)) {
            iv.setImageResource(R.drawable.icon_versions_not);
            return;
        }
        // The cat-eye counts only when its installed version is neither "0.0.0" nor a single space
        // and the lock status is 1.
        if (VersionUtils.isVersionLower(oldCateyeFirmwareVersion, newCatEyeFirmwareVersion)
                && !"0.0.0".equals(oldCateyeFirmwareVersion)
                && !" ".equals(oldCateyeFirmwareVersion)
                && lock.getStatus() == 1) {
            iv.setImageResource(R.drawable.icon_versions_not);
            return;
        }

        // The NB-IoT/wifi and video components count only when the lock has a non-empty SSID.
        if (VersionUtils.isVersionLower(oldNbIotFirmwareVersion, newNbIotFirmwareVersion)
                && !TextUtils.isEmpty(ssid)) {
            iv.setImageResource(R.drawable.icon_versions_not);
            return;
        }

        // Reads the SSID from the lock field rather than the parameter. Every caller passes that
        // field, so both give the same value.
        if (VersionUtils.isVersionLower(videoVer, newVideoFirmwareVersion)
                && !TextUtils.isEmpty(this.lock.getSsid())) {
            // New video firmware available
            iv.setImageResource(R.drawable.icon_versions_not);
            return;
        }
        iv.setImageResource(R.drawable.icon_versions_ot);
    }

    /**
     * Merges an update into the working copy when the locks are equal. Most fields are copied only
     * when non-empty, so an empty value keeps the known one. For example an empty remark keeps the
     * current title. Apart from the title, no view is repainted here.
     */
    @Subscribe
    public void onEvent(LockUpdateHolder holder) {

        if (holder != null) {
            Lock l = holder.getLock();
            if (lock != null && lock.equals(l)) {
                String remark = l.getRemark();
                if (!TextUtils.isEmpty(remark)) {
                    lock.setRemark(remark);
                    titleBar.setTitle(remark);
                }
                // Unlike the fields after it, cat_sn is copied even when empty or null.
                String cat_sn = l.getCat_sn();
                lock.setCat_sn(cat_sn);
                String last_sync_alarm_time = l.getLast_sync_alarm_time();
                if (!TextUtils.isEmpty(last_sync_alarm_time)) {
                    lock.setLast_sync_alarm_time(last_sync_alarm_time);
                }

                String last_sync_event_time = l.getLast_sync_event_time();
                if (!TextUtils.isEmpty(last_sync_event_time)) {
                    lock.setLast_sync_event_time(last_sync_event_time);
                }
                String last_sync_info_time = l.getLast_sync_info_time();
                if (!TextUtils.isEmpty(last_sync_info_time)) {
                    lock.setLast_sync_info_time(last_sync_info_time);
                }
                String ble_ver = l.getBle_ver();
                if (!TextUtils.isEmpty(ble_ver)) {
                    lock.setBle_ver(ble_ver);
                }
                String hw_ver = l.getHw_ver();
                if (!TextUtils.isEmpty(hw_ver)) {
                    lock.setHw_ver(hw_ver);
                }
                String nb_ver = l.getNb_ver();
                if (!TextUtils.isEmpty(nb_ver)) {
                    lock.setNb_ver(nb_ver);
                }
                String zb_ver = l.getZb_ver();
                if (!TextUtils.isEmpty(zb_ver)) {
                    lock.setZb_ver(zb_ver);
                }
                String tp_ver = l.getTp_ver();
                if (!TextUtils.isEmpty(tp_ver)) {
                    lock.setTp_ver(tp_ver);
                }
                String sw_ver = l.getSw_ver();
                if (!TextUtils.isEmpty(sw_ver)) {
                    lock.setSw_ver(sw_ver);
                }

                String wifi_ver = l.getWifi_ver();
                if (!TextUtils.isEmpty(wifi_ver)) {
                    lock.setWifi_ver(wifi_ver);
                }
                String ssid = l.getSsid();
                if (!TextUtils.isEmpty(ssid)) {
                    lock.setSsid(ssid);
                }

                String double_check = l.getDouble_check();
                if (!TextUtils.isEmpty(double_check)) {
                    lock.setDouble_check(double_check);
                }
                String office_mode = l.getOffice_mode();
                if (!TextUtils.isEmpty(office_mode)) {
                    lock.setOffice_mode(office_mode);
                }
                String sensor_status = l.getSensor_status();
                if (!TextUtils.isEmpty(sensor_status)) {
                    lock.setSensor_status(sensor_status);
                }
                String voice_type = l.getVoice_type();
                if (!TextUtils.isEmpty(voice_type)) {
                    lock.setVoice_type(voice_type);
                }
                String volume = l.getVolume();
                if (!TextUtils.isEmpty(volume)) {
                    lock.setVolume(volume);
                }
                String notDisturbMode = l.getNot_disturb_mode();
                if (!TextUtils.isEmpty(notDisturbMode)) {
                    lock.setNot_disturb_mode(notDisturbMode);
                }
                String tracking = l.getTracking();
                if (!TextUtils.isEmpty(tracking)) {
                    lock.setTracking(tracking);
                }

                String video_sw_version = l.getVideo_sw_version();
                if (!TextUtils.isEmpty(video_sw_version)) {
                    lock.setVideo_sw_version(video_sw_version);
                }
                // Both battery values are copied even when null, replacing any earlier reading.
                String battery = l.getBattery();
                lock.setBattery(battery);
                String battery1 = l.getBattery1();
                lock.setBattery1(battery1);

            }
        }
    }

    /**
     * Status 0 shows offline whatever the signal value. Otherwise up to 70 is poor, 71-120 normal
     * and 121-255 perfect; for example 100 shows normal. A value above 255 leaves the previous
     * icon and text in place.
     */
    private void updateSignalState(int status, int zigbeeSignal) {
        if (status == 0) {
            signalText.setText(R.string.not_connected_to_server);
            signalIcon.setBackgroundResource(R.drawable.icon_wireless_offline);
        } else {
            if (zigbeeSignal <= 70) {
                signalIcon.setBackgroundResource(R.drawable.icon_wireless_three);
                signalText.setText(R.string.signal_status_poor);
            } else if (zigbeeSignal > 70 && zigbeeSignal <= 120) {
                signalIcon.setBackgroundResource(R.drawable.icon_wireless_two);
                signalText.setText(R.string.signal_status_normal);
            } else if (zigbeeSignal > 120 && zigbeeSignal <= 255) {
                signalIcon.setBackgroundResource(R.drawable.icon_wireless_one);
                signalText.setText(R.string.signal_status_perfect);
            }
        }
    }

    @Subscribe
    public void onEvent(PermissionHandoverEvent event) {
        // Finishes the screen as soon as the handover event arrives.
        Logger2.info("After handing over the permissions, close the LockManager interface");
        finish();
    }

    @Subscribe
    public void onEvent(GatewayChangeEvent holder) {
        if (holder != null) {
            Lock l = holder.getLock();
            if (l != null) {
                lock.setGateway_sn(l.getGateway_sn());
                lock.setModels(l.getModels());
                if (TextUtils.isEmpty(l.getGateway_sn())) {
                    popIcon.setVisibility(View.GONE);
                    sensorIcon.setVisibility(View.GONE);
                    sensorStatusText.setVisibility(View.GONE);
                    popStatusText.setVisibility(View.GONE);
                    signalText.setVisibility(View.GONE);
                    signalIcon.setVisibility(View.GONE);
                } else {
                    if (lock.getModel().equals("C1") || lock.getModel().equals("C1N") || lock.getModel().equals("E1")){
                        popIcon.setVisibility(View.GONE);
                        sensorIcon.setVisibility(View.GONE);
                        sensorStatusText.setVisibility(View.GONE);
                        popStatusText.setVisibility(View.GONE);
                    }else{
                        popIcon.setVisibility(View.VISIBLE);
                        sensorIcon.setVisibility(View.VISIBLE);
                        sensorStatusText.setVisibility(View.VISIBLE);
                        popStatusText.setVisibility(View.VISIBLE);
                    }
                    signalText.setVisibility(View.VISIBLE);
                    signalIcon.setVisibility(View.VISIBLE);
                    updateSignalState(lock.getStatus(), lock.getZigbee_signal());
                }
            }
        }
    }

    @Subscribe
    public void onEvent(DeleteLockEvent event) {
        // Any delete event closes this screen.
        finish();
    }

    // Keeps the lock's user in sync with the saved emergency contact
    @Subscribe
    public void onEvent(ContactSaveEvent event) {
        // Ignored when the lock has no user. The updated user is set back on the lock, so the next
        // Bundle built in onClick carries the new contact details.
        if (event != null && user != null) {
            String address = event.getAddress();
            String contact = event.getCellphone();
            String contact2 = event.getCellphone2();
            user.setContact_address(address);
            user.setContact_cellphone(contact);
            user.setContact_cellphone2(contact2);
            lock.setUser(user);
        }
    }

    @Subscribe
    public void onEvent(LockRefreshEvent holder) {
        if (holder != null) {
            Lock l = holder.getLock();
            if (l != null) {
                lock = l;
                User user = lock.getUser();
                if (user!=null&&user.getLevel() < 2){
                    updateVersionIcon(lock, versionIcon);
                }else{
                    versionIcon.setImageResource(R.drawable.icon_versions_ot);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(LockStateEvent holder) {
        if (holder != null) {
            Lock l = holder.getLock();
            if (l != null) {
                Integer lockPop = l.getLock_pop();
                Integer lockSensor = l.getLock_sensor();

                // Pop and sensor states are not shown for C1, C1N and E1
                if (!lock.getModel().equals("C1") && !lock.getModel().equals("C1N") && !lock.getModel().equals("E1")){
                    if(lockPop == null){
                        popStatusText.setText(R.string.c2_status_def);
                    } else if (1 == lockPop) {
                        popStatusText.setText(R.string.c2_status_pop_exist);
                    } else if (lockPop == 0) {
                        popStatusText.setText(R.string.c2_status_pop_no_exist);
                    }
                    if(lockSensor == null){
                        sensorStatusText.setText(R.string.c2_status_def);
                    } else if (1 == lockSensor) {
                        sensorStatusText.setText(R.string.c2_status_sensor_unlock);
                    } else if (lockSensor == 0) {
                        sensorStatusText.setText(R.string.c2_status_sensor_lock);
                    }
                }

                // Status is stored before updateVersionIcon runs because its cat-eye check needs
                // status 1.
                int status = l.getStatus();
                int zigbeeSignal = l.getZigbee_signal();
                lock.setStatus(status);
                lock.setZigbee_signal(zigbeeSignal);
                updateSignalState(status, zigbeeSignal);

                User user = lock.getUser();
                if (user!=null&&user.getLevel() < 2){
                    updateVersionIcon(lock, versionIcon);
                }else{
                    versionIcon.setImageResource(R.drawable.icon_versions_ot);
                }
            }
        }
    }

    // Handles the BLE scan and open-door results on the main thread
    class ActivityHandler extends Handler {
        /**
         * Holds the activity weakly. The cases below read the enclosing activity's fields
         * directly.
         */
        private WeakReference<LockManagerActivity> activity;

        public ActivityHandler(LockManagerActivity activity) {
            this.activity = new WeakReference<LockManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 scans, 4 forwards to 52, and 52 sends the open command. 53 and 54
            // end an open attempt, 500 and 501 switch the video button, and 5 reports that the
            // lock refused the time.
            switch (msg.what) {
                case 0:
                    // Starts a scan for this lock on the shared device.
                    device.startScanForLock(lock);
                    break;
                case 4:
                    // Posts 52 rather than calling it directly, so the open command runs as its
                    // own queued message.
                    handler.sendEmptyMessage(52);
                    break;
                case 52:
                    // Sends the open command with the session's user id.
                    BleCommands.openDoor(UserSession.getUserId());
                    break;
                case 53:
                    // Enables the button again and vibrates for 200 ms; the spin and pairTimer are
                    // not touched in this case.
                    pairButton.setEnabled(true);
                    pairButton.setText(R.string.open_door_with_bluetooth);
                    vibrator.vibrate(200);
                    break;
                case 54:
                    pairButton.setEnabled(true);
                    pairButton.setText(R.string.open_door_with_bluetooth);
                    // msg.obj must hold a UidCommand; its result code chooses the toast string
                    // through getErrorRes.
                    UidCommand uidCommand = (UidCommand) msg.obj;
                    int result = uidCommand.getResult();
                    showToastById(UidCommand.getErrorRes(result));
                    break;
                case 501:
                    resetPairButton();
                    break;
                case 500:
                    showVideoUnavailable();
                    break;
                case 5:
                    dismissLoadingDialog();
                    // msg.obj must hold a SetNetworkTimeCommand. This case cancels the timeout,
                    // stops the spin and enables the button again.
                    SetNetworkTimeCommand setNetworkTimeCommand = (SetNetworkTimeCommand) msg.obj;
                    int timeResult = setNetworkTimeCommand.getResult();
                    if (pairTimer != null) {
                        pairTimer.cancel();
                    }
                    pairingIcon.clearAnimation();
                    pairButton.setEnabled(true);
                    pairButton.setText(R.string.open_door_with_bluetooth);
                    showToastById(R.string.failed_to_set_time);
                    break;
            }
        }
    }
}
