/*
 * Opens a door over BLE for the lock passed in the launching extras and shows that lock's two
 * battery levels. A click on the action button first checks network, Bluetooth and location. It
 * then disables the button, starts the radar spin and the timeout timer, and posts message 0 to
 * scan or 52 to send the open-door command, depending on whether the shared device is connected.
 * Message 4 chains a new connection to 52, and messages 5, 53 and 54 end an attempt by restoring
 * the button. Event-bus events close the screen or copy fresh battery and status into the stored
 * lock.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.UidCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.CloseEvent;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

public class LockSharerManagerActivity extends BaseActivity implements View.OnClickListener {

    ImageView radarImage;
    Button actionButton;
    /**
     * Taken from BaseApplication rather than created here, so this screen's callback has to be set
     * on it again whenever the screen resumes.
     */
    BleDevice device;
    Lock lock;
    /**
     * Created during field initialisation, which runs on the main thread, so every message case
     * runs on the UI thread and may touch views directly.
     */
    LockSharerHandler handler = new LockSharerHandler(this);
    private TitleBar titleBar;
    private ImageView titleIcon;
    private View eventsEntry; // 锁事件
    private Animation loadingAnimation;
    /**
     * Restarted on each open attempt and cancelled on a time-setting failure or on destroy. It
     * must stay declared above deviceCallback: field initialisers run in textual order, and the
     * callback is handed this timer when it is built.
     */
    TimeoutTimer timer = new TimeoutTimer(15000L, 1000L, new LockSharerOpenDoorTimeout(this));
    private User user;
    private AbsBleCallback deviceCallback = new LockSharerCommandCallback(this, this, timer);
    private Vibrator vibrator;
    private ImageView batteryIcon;
    private ImageView battery1Icon;
    private TextView batteryText;
    private TextView battery1Text;

    /**
     * Must run before startSharing or message 0, both of which dereference device; initView calls
     * it as soon as the lock is known.
     */
    private void initDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    class LockSharerHandler extends Handler {
        private WeakReference<LockSharerManagerActivity> activityRef;

        public LockSharerHandler(LockSharerManagerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes work as a small state machine. 0 scans for the lock, 4 forwards to 52,
            // and 52 writes the open command with the session token. 5, 53 and 54 end the attempt
            // and give the button back its start label.
            switch (msg.what) {
                case 0: // 开始扫描
                    device.startScanForLock(lock);
                    break;
                case 4: // 设备已连接
                    // A fresh connection goes straight on to the open command, so a single tap
                    // both connects and opens.
                    sendEmptyMessage(52);
                    break;
                case 5:
                    dismissLoadingDialog();
                    SetNetworkTimeCommand timeCommand = (SetNetworkTimeCommand) msg.obj;
                    int status = timeCommand.getResult();
                    // Stops the timeout and the radar spin before the failure toast, so no later
                    // expiry acts on an attempt that has already ended.
                    if (timer != null) {
                        timer.cancel();
                    }
                    radarImage.clearAnimation();
                    actionButton.setEnabled(true);
                    actionButton.setText(R.string.btn_start_open_door);
                    showToastById(R.string.failed_to_set_time);
                    break;
                case 52: // 开门
                    BleCommands.openDoor(UserSession.getToken());
                    break;
                case 53:
                    actionButton.setEnabled(true);
                    actionButton.setText(R.string.btn_start_open_door);
                    // This case ends the attempt with a 200 ms vibration and no toast.
                    vibrator.vibrate(200L);
                    break;
                case 54:
                    actionButton.setEnabled(true);
                    actionButton.setText(R.string.btn_start_open_door);
                    UidCommand uidCommand = (UidCommand) msg.obj;
                    int result = uidCommand.getResult();
                    // UidCommand.getErrorRes maps the numeric result to the string resource that
                    // is shown.
                    showToastById(UidCommand.getErrorRes(result));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_share_manager_new, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        // The lock is required under EXTRA_LOCK. Without extras, or with a null lock, the screen
        // finishes before any view is touched, since everything below dereferences lock.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            lock = (Lock) intent.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            user = lock.getUser();
        } else {
            finish();
            return;
        }

        initDevice();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        titleBar = initTitleBar();
        titleBar.setTitle(lock.getRemark());
        titleBar.setStyle(1);
        titleBar.setRightType(1);
        titleIcon = titleBar.findViewById(R.id.locktype);
        titleIcon.setImageResource(R.drawable.ic_up_arrow_c);

        actionButton = findViewById(R.id.start_open_door);
        actionButton.setOnClickListener(this);
        radarImage = findViewById(R.id.radar_view);
        titleBar.setRightOnClickListener(new LockSharerSettingClickListener(this));
        // Runs only after the checks above have ensured that lock is non-null.
        updateBatteryViews();
        eventsEntry = findViewById(R.id.lock_manager_events_entry);
        eventsEntry.setOnClickListener(this);
        // The linear interpolator keeps the radar turning at a constant speed instead of easing in
        // and out.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_cw);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        // While an attempt runs the button is disabled, and this guard rejects every click, the
        // events entry included, until a handler case enables the button again.
        if (!actionButton.isEnabled()) {
            showToastById(R.string.mqtt_is_close);
            return;
        }
        switch (view.getId()) {
            case R.id.start_open_door:
                startSharing();
                break;
            case R.id.lock_manager_events_entry:
                openActivity(EventsActivity.class, bundle);
                break;
        }
    }

    /**
     * Preconditions are checked in order: network, Bluetooth, location. The first one missing
     * shows its toast and returns, leaving the button enabled and the timer untouched.
     */
    private void startSharing() {
        Logger2.warn("Bluetooth open");
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        boolean ble = BleUtils.isBluetoothEnabled();//false代表没有开启蓝牙
        if (!ble) {
            showToastById(R.string.msg_bluetooth_disabled);
            return;
        }
        boolean location = LocationUtil.isLocationReady();
        if (!location) {
            showToastById(R.string.msg_locate_disabled);
            return;
        }
        // From here the attempt is committed; handler cases 5, 53 and 54 are where this class
        // enables the button again.
        actionButton.setEnabled(false);
        actionButton.setText(R.string.open_door_waiting);
        if (loadingAnimation != null) {
            radarImage.startAnimation(loadingAnimation);
        } else {
            radarImage.setAnimation(loadingAnimation);
            radarImage.startAnimation(loadingAnimation);
        }
        if (timer != null) {
            timer.restart();
        }
        // When already connected, the scan is skipped and the open command goes out at once;
        // otherwise case 0 scans, and the connection message 4 later chains to 52.
        if (device.isConnected()) {
            handler.sendEmptyMessage(52);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (device != null && device.isScanning()) {
            device.stopScan();
        }
        if (device != null) {
            device.disconnectByUser();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(CloseEvent result) {
        finish();
    }

    /**
     * Acts only when the event's lock equals the one shown. Battery and status are copied into the
     * in-memory lock, and the event's lock is the one written to the database.
     */
    @Subscribe
    public void onEvent(LockHolder result) {
        if (result == null) {
            return;
        }
        Lock s = result.getLock();
        if (lock != null && lock.equals(s)) {
            String battery = s.getBattery();
            lock.setBattery(battery);
            int status = s.getStatus();
            lock.setStatus(status);
            DBHelper.getInstance().updateLock(s);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches this screen's callback in case another screen set its own on the shared
        // device while this one was in the background.
        if (device != null) {
            device.setCallback(deviceCallback);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                return;
            }
            user = lock.getUser();
        }
    }

    /**
     * Fills the battery views from the lock's two battery strings. A non-null string must be a
     * decimal integer, because Integer.valueOf throws NumberFormatException otherwise; a null
     * string shows the battery_null text.
     */
    private void updateBatteryViews() {
        batteryIcon = (ImageView) findViewById(R.id.electricity_icon);
        battery1Icon = (ImageView) findViewById(R.id.electricity_icon1);
        batteryText = (TextView) findViewById(R.id.battery_text);
        battery1Text = (TextView) findViewById(R.id.battery1_text);
        String battery = lock.getBattery();
        if (battery != null) {
            batteryText.setText((getResources().getString(R.string.battery) + " " + battery) + "%");
            Integer battery_int = Integer.valueOf(battery);
            // Eight icon tiers, each inclusive at its upper bound. For example, "45" fails the 10,
            // 20 and 30 checks, matches 30 < 45 <= 50 and gets lock_battery_3, while anything
            // above 80 gets lock_battery_full.
            if (battery_int <= 10) {
                batteryIcon.setBackgroundResource(R.mipmap.lock_battery_0);
            } else if (battery_int > 10 && battery_int <= 20) {
                batteryIcon.setBackgroundResource(R.mipmap.lock_battery_1);
            } else if (battery_int > 20 && battery_int <= 30) {
                batteryIcon.setBackgroundResource(R.mipmap.lock_battery_2);
            } else if (battery_int > 30 && battery_int <= 50) {
                batteryIcon.setBackgroundResource(R.mipmap.lock_battery_3);
            } else if (battery_int > 50 && battery_int <= 60) {
                batteryIcon.setBackgroundResource(R.mipmap.lock_battery_4);
            } else if (battery_int > 60 && battery_int <= 70) {
                batteryIcon.setBackgroundResource(R.mipmap.lock_battery_5);
            } else if (battery_int > 70 && battery_int <= 80) {
                batteryIcon.setBackgroundResource(R.mipmap.lock_battery_6);
            } else {
                batteryIcon.setBackgroundResource(R.mipmap.lock_battery_full);
            }
        } else {
            batteryText.setText(R.string.battery_null);
            batteryIcon.setBackgroundResource(R.mipmap.lock_battery_a);
        }
        String battery1 = lock.getBattery1();
        if (battery1 != null) {
            // Integer division truncates to a multiple of ten. "37" gives 37 / 10 * 10 = 30 and
            // shows 30%, while "29" gives 20 and takes the low-battery branch, so only values of
            // 30 and above show a number.
            int battery_int = Integer.valueOf(battery1) / 10 * 10;
            String battery_str = Integer.toString(battery_int);
            if (battery_int <= 20) {
                battery1Icon.setBackgroundResource(R.mipmap.share_icon_battery_low);
                battery1Text.setText(getResources().getString(R.string.low_battery));
            } else {
                battery1Icon.setBackgroundResource(R.mipmap.share_icon_battery);
                battery1Text.setText(getResources().getString(R.string.battery1) + " " + battery_str + "%");
            }
        } else {
            battery1Text.setText(R.string.battery_null);
            battery1Icon.setBackgroundResource(R.mipmap.share_icon_battery);
        }
    }

    @Override
    protected boolean isTitleShadowVisible() {
        return false;
    }


    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }
}
