/*
 * Runs the settings screen for one lock, which arrives as the serializable "EXTRA_LOCK" extra.
 * initView shows or hides rows based on the lock's model, its firmware versions and the user's
 * level. Clicks and switch changes then either open another screen or start a lock command. Each
 * command method checks Bluetooth, location and sometimes network, stores its message id in
 * pendingCommand, and posts either that id or 0 (scan first) to ActivityHandler. The handler's
 * cases show progress, send the BLE command, and on later ids save the new value to the server
 * through storeLockInfo; EventBus events and HTTP callbacks refresh the lock field and its views.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.contrarywind.view.WheelView;
import com.kyleduo.switchbutton.SwitchButton;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.audio.LockAudioCache;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetLockCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.c01.event.FourthLockHolder;
import com.bravitor.c01.event.LockUpdateHolder;
import com.bravitor.c01.event.SixthLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.ui.activity.gateway.MyGatewayActivity;
import com.bravitor.c01.ui.activity.lockmanager.LockInfoActivity;
import com.bravitor.c01.ui.activity.logpost.LogActivity;
import com.bravitor.c01.ui.activity.net.DetectionNetModuleActivity;
import com.bravitor.ui.activity.net.wifi.WifiJoinNetActivity;
import com.bravitor.lock.ui.activity.ota.CustomOtaActivity;
import com.bravitor.c01.ui.activity.permission.AssignPermisionActivitySwipeAdapter;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.util.VersionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import drarolin.com.bravitor.R;
import picker.wheel.adapter.WheelAdapter;

public class LockSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    static final int[] toggleValues = new int[]{0, 1};

    private View gatewayRow;
    private View catBoundView;
    private View catRow;
    private View wifiJoinRow;
    private View advancedRow;
    private View lockInfoRow;
    private View modelOptionRow;
    private View logSection;
    private View beepRow;
    private View popupRow;
    private View generalRow;
    private View e20AdminRow;
    private View cameraRow;
    private View pirRow;
    private View permissionRow;
    Gateway gateway;
    private TextView ssidText;

    SwitchButton doubleCheckSwitch;
    SwitchButton officeModeSwitch;
    SwitchButton sensorSwitch;
    SwitchButton familyModeSwitch;

    private PopupWindow trackingPopup;
    private WheelView trackingWheel;
    private TrackingAdapter trackingAdapter;

    /**
     * The values the switches and the flood-alarm command last asked for. The handler cases and
     * buildStoreJson read these fields rather than the switches, so each must be written before
     * its command message is posted. For example, case 109 sends sensorValue and case 110 stores
     * it under "sensor_status".
     */
    private int doubleCheckValue;
    private int sensorValue;
    int lockModeValue;
    private int familyModeValue;

    Lock lock;
    /**
     * Filled in initView from R.array.off_on_options and used as the item list of the dialog built
     * by showTrackingChoiceDialog.
     */
    private String[] trackingOptions;
    User user;
    /**
     * Assigned in onStart by bindDevice. Every send method calls device.isConnected(), so these
     * methods depend on onStart having run first.
     */
    BleDevice device;

    TextView gatewayStatusText;
    TextView gatewaySubText;
    private TextView gatewayHintText;
    private TextView actionText;
    private TextView clearDataText;
    private TextView editLockText;
    private TextView remarkText;
    private TextView deleteLockText;
    private TextView superPasswordText;
    private TextView infoText;
    private TextView trackingChoiceText;
    TextView firmwareVersionText;
    private TextView updateHintText;
    private TextView catTitleText;
    private TextView catStatusText;
    private TextView moreText;
    private TextView popupAnchor;
    private TextView trackingText;
    private View e20UserRow;
    private View e20ExtraRow;

    // Message id of the command to send once the lock is connected
    int pendingCommand = -1;
    /**
     * Starts at -1 while the other setting values start at 0. buildStoreJson writes this value as
     * "office_mode" whenever request code 10000 is stored, so it holds -1 until the office switch
     * is first toggled.
     */
    private int officeModeValue = -1;

    /**
     * Every command and result step runs as a case of this handler. The handler is created while
     * the activity is constructed, so it runs on the main thread's looper. A message id is
     * therefore both a state and the step that handles it.
     */
    ActivityHandler messageHandler = new ActivityHandler(this);
    /**
     * Built as a field so that deviceListener, declared on the next line, can receive it. Handler
     * cases 0 and 87 restart the timer through deviceListener.restartTimer() before they scan or
     * reset.
     */
    private TimeoutTimer timeoutTimer = new TimeoutTimer(30000L, 1000L, new LockSettingCountdownListener(this));
    /**
     * The callback that bindDevice installs on the device. It holds this activity and the timer,
     * and onDestroy releases it.
     */
    AbsBleCallback deviceListener = new DeviceResponseHandler(this, this, timeoutTimer);

    /**
     * Checks only Bluetooth and then location, with no network check. It then records 112 as the
     * pending command. Case 112 reads lockModeValue, so that field must be set before this is
     * called.
     */
    final void sendLockModeCommand() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 112;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(112);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The checks run in the order Bluetooth, network, location, and the first one that fails shows
     * its message and sends nothing. sensorValue has already been set by onCheckedChanged, and
     * case 109 uses it once the lock is connected.
     */
    private void sendSensorCommand() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 109;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(109);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Skipped while the activity is finishing. The right button hands the confirmation to
     * DeleteLockDialogListener, and the left button has no listener, so it only closes the dialog.
     */
    private void showDeleteLockDialog() {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.init();
            builder.setType(1);
            builder.setTitle(R.string.delete);
            builder.setContent(R.string.msg_sure_delete);
            builder.setRightButton(R.string.ok, new DeleteLockDialogListener(this));
            builder.setLeftButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Reached from openNetworkSetup when the lock already has a gateway serial or an NB id.
     * Confirming goes to ExitNetworkDialogListener.
     */
    private void showGatewayRequiredDialog() {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.init();
            builder.setType(1);
            builder.setContent(R.string.leave_network_first);
            builder.setRightButton(R.string.ok, new ExitNetworkDialogListener(this));
            builder.setLeftButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Builds the popup on first use, then dims the window to alpha 0.5 with FLAG_DIM_BEHIND before
     * it shows the popup at the bottom, anchored on popupAnchor. The changed window attributes
     * stay in place after this method returns.
     */
    private void showTrackingPopup() {
        initTrackingPopup();
        if (trackingPopup != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            trackingPopup.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Lists trackingOptions in an AlertDialog. The chosen index is handled by
     * SettingChoiceListener.
     */
    private void showTrackingChoiceDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.flood_alarm_title);
            builder.setItems(trackingOptions, new SettingChoiceListener(this));
            builder.show();
        }
    }

    /**
     * Needs only Bluetooth and location. Case 95 sends the clear-network command, case 96
     * continues with the server-side unbind, and case 97 reports failure.
     */
    final void sendClearNetworkCommand() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 95;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(95);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void initView(View view) {
        // When the bundle exists but holds no lock, the activity finishes and initView returns at
        // once. Otherwise user is taken from the lock, and every check below reads these two
        // fields.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            user = lock.getUser();
        }
        getTitleBar().setTitle(R.string.lock_settings);
        trackingOptions = getResources().getStringArray(R.array.off_on_options);
        gatewayStatusText = (TextView) findViewById(R.id.setting_gateway_status_text);
        gatewaySubText = (TextView) findViewById(R.id.setting_gateway_sub_text);
        gatewayHintText = (TextView) findViewById(R.id.setting_gateway_hint_text);
        gatewayRow = findViewById(R.id.setting_gateway_row);
        wifiJoinRow = findViewById(R.id.setting_wifi_join_row);
        advancedRow = findViewById(R.id.setting_advanced_row);
        lockInfoRow = findViewById(R.id.setting_lock_info_row);
        lockInfoRow.setOnClickListener(this);
        beepRow = findViewById(R.id.setting_beep_row);
        // Model C1 hides the beep row and never registers its click listener, so that row can
        // never react for a C1.
        if ("C1".equals(lock.getModel())) {
            beepRow.setVisibility(View.GONE);
        } else {
            beepRow.setOnClickListener(this);
        }
        popupRow = findViewById(R.id.setting_tracking_row);
        popupRow.setOnClickListener(this);
        ssidText = (TextView) findViewById(R.id.setting_ssid_text);
        // The SSID is written only when it is non-empty, so an empty value leaves the layout's own
        // text in place.
        if (!TextUtils.isEmpty(lock.getSsid())) {
            ssidText.setText(lock.getSsid());
        }
        wifiJoinRow.setOnClickListener(this);
        generalRow = findViewById(R.id.setting_general_row);
        e20AdminRow = findViewById(R.id.setting_e20_admin_row);
        cameraRow = findViewById(R.id.setting_camera_row);
        cameraRow.setOnClickListener(this);
        pirRow = findViewById(R.id.setting_pir_row);
        pirRow.setOnClickListener(this);
        gatewayStatusText.setOnClickListener(this);
        gatewaySubText.setOnClickListener(this);
        gatewayHintText.setOnClickListener(this);
        // && binds tighter than ||, so this reads (no gateway serial and no NB id) or models == 0.
        // For example, a lock with a gateway serial but models 0 still shows "not connected" and
        // hides the gateway row.
        if (TextUtils.isEmpty(lock.getGateway_sn()) && TextUtils.isEmpty(lock.getNb_imei())
                || lock.getModels() == 0) {
            gatewayStatusText.setText(R.string.network_not_connected);
            gatewaySubText.setText(R.string.network_tap_to_join);
            gatewayRow.setVisibility(View.GONE);
        } else {
            gatewayStatusText.setText(R.string.network_connected);
            gatewaySubText.setText(R.string.network_tap_to_leave);
            // An NB id takes priority over a gateway serial: with both set, the row is hidden.
            // Gateway serials that contain "473130" also hide the row, and any other serial shows
            // it.
            if (!TextUtils.isEmpty(lock.getNb_imei())) {
                gatewayRow.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(lock.getGateway_sn())) {
                if (lock.getGateway_sn().contains("473130")) {
                    gatewayRow.setVisibility(View.GONE);
                } else {
                    gatewayRow.setVisibility(View.VISIBLE);
                }
            }
        }
        // Cat eye settings need a minimum firmware per model
        boolean supportsCat;
        // Each test passes the fixed threshold first and the lock's version second, the same
        // (current, newest) order that updateVersionHints uses. Both the sw and the ble test must
        // hold. For any model not named in this chain, only TU1 can qualify; every other model
        // gets false.
        if ("E1".equals(lock.getModel())) {
            supportsCat = VersionUtils.isVersionLower("4.0.0", lock.getSw_ver())
                    && VersionUtils.isVersionLower("2.6.3", lock.getBle_ver());
        } else if ("C2".equals(lock.getModel())) {
            supportsCat = VersionUtils.isVersionLower("4.0.0", lock.getSw_ver())
                    && VersionUtils.isVersionLower("2.6.12", lock.getBle_ver());
        } else if ("U1".equals(lock.getModel())) {
            supportsCat = VersionUtils.isVersionLower("3.2.27", lock.getSw_ver())
                    && VersionUtils.isVersionLower("2.6.12", lock.getBle_ver());
        } else if ("C30".equals(lock.getModel()) || "C32".equals(lock.getModel())) {
            supportsCat = VersionUtils.isVersionLower("1.0.24", lock.getSw_ver())
                    && VersionUtils.isVersionLower("2.6.23", lock.getBle_ver());
        } else {
            supportsCat = "TU1".equals(lock.getModel())
                    && VersionUtils.isVersionLower("1.0.09", lock.getSw_ver())
                    && VersionUtils.isVersionLower("1.0.3", lock.getBle_ver());
        }
        catRow = findViewById(R.id.setting_cat_row);
        catBoundView = findViewById(R.id.setting_cat_bound);
        catTitleText = (TextView) findViewById(R.id.setting_cat_title_text);
        catStatusText = (TextView) findViewById(R.id.setting_cat_status_text);
        // The cat row needs a level of 0 from lock.getUser() as well as firmware support. Inside
        // the row, a non-empty cat_sn selects the bound view and text, and a null or empty one
        // selects the unbound ones.
        if (lock.getUser().getLevel() == 0 && supportsCat) {
            catRow.setVisibility(View.VISIBLE);
            catRow.setOnClickListener(this);
            String catSn = lock.getCat_sn();
            if (catSn != null && !catSn.isEmpty()) {
                catBoundView.setVisibility(View.VISIBLE);
                catStatusText.setText(R.string.lock_cat_bound);
            } else {
                catBoundView.setVisibility(View.GONE);
                catStatusText.setText(R.string.lock_cat_not_bound);
            }
        } else {
            catRow.setVisibility(View.GONE);
        }
        remarkText = (TextView) findViewById(R.id.setting_remark_text);
        remarkText.setText(lock.getRemark());
        actionText = (TextView) findViewById(R.id.setting_action_text);
        actionText.setOnClickListener(this);
        clearDataText = (TextView) findViewById(R.id.setting_clear_data_text);
        clearDataText.setOnClickListener(this);
        moreText = (TextView) findViewById(R.id.setting_more_text);
        moreText.setOnClickListener(this);
        popupAnchor = (TextView) findViewById(R.id.setting_popup_anchor);
        trackingText = (TextView) findViewById(R.id.setting_tracking_text);
        editLockText = (TextView) findViewById(R.id.setting_edit_lock_text);
        editLockText.setOnClickListener(this);
        permissionRow = findViewById(R.id.setting_permission_row);
        permissionRow.setOnClickListener(this);
        superPasswordText = (TextView) findViewById(R.id.setting_super_password_text);
        superPasswordText.setOnClickListener(this);
        // The firmware row is wired here without a field. Its click opens CustomOtaActivity with
        // the lock.
        findViewById(R.id.setting_firmware_row).setOnClickListener(this);
        View logRow = findViewById(R.id.setting_log_row);
        logSection = findViewById(R.id.setting_log_section);
        findViewById(R.id.setting_my_gateway_text).setOnClickListener(this);
        deleteLockText = (TextView) findViewById(R.id.setting_delete_lock_text);
        deleteLockText.setOnClickListener(this);
        infoText = (TextView) findViewById(R.id.setting_info_text);
        trackingChoiceText = (TextView) findViewById(R.id.setting_tracking_choice_text);
        trackingChoiceText.setOnClickListener(this);
        firmwareVersionText = (TextView) findViewById(R.id.setting_firmware_version_text);
        View guideRow = findViewById(R.id.setting_guide_row);
        guideRow.setOnClickListener(this);
        View section3 = findViewById(R.id.setting_section3);
        View section4 = findViewById(R.id.setting_section4);
        View section5 = findViewById(R.id.setting_section5);
        View section6 = findViewById(R.id.setting_section6);
        View section7 = findViewById(R.id.setting_section7);
        View section8 = findViewById(R.id.setting_section8);
        modelOptionRow = findViewById(R.id.setting_model_option_row);
        modelOptionRow.setOnClickListener(this);
        findViewById(R.id.setting_model_option_extra);
        View section10 = findViewById(R.id.setting_section10);
        View divider11 = findViewById(R.id.setting_divider11);
        View divider12 = findViewById(R.id.setting_divider12);
        View divider13 = findViewById(R.id.setting_divider13);
        firmwareVersionText = (TextView) findViewById(R.id.setting_firmware_version_text);
        updateHintText = (TextView) findViewById(R.id.setting_update_hint_text);
        doubleCheckSwitch = (SwitchButton) findViewById(R.id.setting_double_check_switch);
        officeModeSwitch = (SwitchButton) findViewById(R.id.setting_office_mode_switch);
        sensorSwitch = (SwitchButton) findViewById(R.id.setting_sensor_switch);
        familyModeSwitch = (SwitchButton) findViewById(R.id.setting_family_mode_switch);
        // Called only after all four switches have been found, because refreshSwitches
        // dereferences each of them.
        refreshSwitches();
        // Users below level 2 see sections 3, 6, 7, 8 and 10. Everyone else loses those sections
        // plus section 5 and the gateway row. The model-specific rules below run afterwards and
        // can override either result.
        if (user != null && user.getLevel() < 2) {
            section7.setVisibility(View.VISIBLE);
            section3.setVisibility(View.VISIBLE);
            section10.setVisibility(View.VISIBLE);
            section8.setVisibility(View.VISIBLE);
            section6.setVisibility(View.VISIBLE);
        } else {
            gatewayRow.setVisibility(View.GONE);
            section7.setVisibility(View.GONE);
            section3.setVisibility(View.GONE);
            section10.setVisibility(View.GONE);
            section8.setVisibility(View.GONE);
            section6.setVisibility(View.GONE);
            section5.setVisibility(View.GONE);
        }
        // The model is trimmed before these comparisons. E20, C32, C30 and TU1 get the log section
        // (with its click listener) and the Wi-Fi join row, and lose section 5, section 7, the
        // gateway row and the model option row. Every other model hides the log section.
        if (!"E20".equals(lock.getModel().trim()) && !"C32".equals(lock.getModel().trim())
                && !"C30".equals(lock.getModel().trim()) && !"TU1".equals(lock.getModel().trim())) {
            logSection.setVisibility(View.GONE);
        } else {
            section5.setVisibility(View.GONE);
            wifiJoinRow.setVisibility(View.VISIBLE);
            gatewayRow.setVisibility(View.GONE);
            section7.setVisibility(View.GONE);
            modelOptionRow.setVisibility(View.GONE);
            logSection.setVisibility(View.VISIBLE);
            logRow.setOnClickListener(this);
        }
        // For C32, C30 and TU1, a user above level 0 also loses the Wi-Fi join row, section 5 and
        // divider12.
        if (("C32".equals(lock.getModel().trim()) || "C30".equals(lock.getModel().trim())
                || "TU1".equals(lock.getModel().trim())) && user.getLevel() > 0) {
            wifiJoinRow.setVisibility(View.GONE);
            section5.setVisibility(View.GONE);
            divider12.setVisibility(View.GONE);
        }
        // U1 hides the gateway row, sections 5 and 7, the model option row and divider12, whatever
        // the user's level. The comparison is on the untrimmed model string.
        if ("U1".equals(lock.getModel())) {
            divider12.setVisibility(View.GONE);
            gatewayRow.setVisibility(View.GONE);
            section5.setVisibility(View.GONE);
            section7.setVisibility(View.GONE);
            modelOptionRow.setVisibility(View.GONE);
        }
        // Only a TU1 user at level 0 gets the advanced row and the anti-tailing popup row.
        if ("TU1".equals(lock.getModel().trim()) && user.getLevel() < 1) {
            advancedRow.setVisibility(View.VISIBLE);
            popupRow.setVisibility(View.VISIBLE);
        }
        // In this chain, C1 and C2 are matched exactly and checked first. The last branch matches
        // any other model containing "53" or "503", except exactly "531". For example, "C53" hides
        // sections 4 and 7, while "531" keeps both.
        if (lock != null && "C1".equals(lock.getModel().trim())) {
            section4.setVisibility(View.GONE);
            section7.setVisibility(View.GONE);
            divider11.setVisibility(View.GONE);
        } else if (lock != null && "C2".equals(lock.getModel().trim())) {
            section7.setVisibility(View.GONE);
            modelOptionRow.setVisibility(View.VISIBLE);
        } else if (lock != null && (lock.getModel().trim().contains("53") || lock.getModel().trim().contains("503"))
                && !"531".equals(lock.getModel().trim())) {
            section4.setVisibility(View.GONE);
            section7.setVisibility(View.GONE);
        }
        // A C1 at user level 2 hides nearly every section and the beep row and shows divider13
        // instead. It runs after the earlier rules, so it overrides what they made visible.
        if ("C1".equals(lock.getModel()) && user.getLevel() == 2) {
            generalRow.setVisibility(View.GONE);
            beepRow.setVisibility(View.GONE);
            section4.setVisibility(View.GONE);
            section7.setVisibility(View.GONE);
            divider12.setVisibility(View.GONE);
            section5.setVisibility(View.GONE);
            gatewayRow.setVisibility(View.GONE);
            divider13.setVisibility(View.VISIBLE);
            section3.setVisibility(View.GONE);
            section8.setVisibility(View.GONE);
            logSection.setVisibility(View.GONE);
            section6.setVisibility(View.GONE);
            section10.setVisibility(View.GONE);
        }
        // E20 level 0 shows the admin, PIR, camera and advanced rows. Other E20 users lose the
        // user and extra rows, the permission and guide rows and several sections, keep the log
        // section, and see the delete label changed to the remove text. Every non-E20 model hides
        // the permission row.
        if ("E20".equals(lock.getModel())) {
            if (user.getLevel() == 0) {
                e20AdminRow.setVisibility(View.VISIBLE);
                pirRow.setVisibility(View.VISIBLE);
                cameraRow.setVisibility(View.VISIBLE);
                section7.setVisibility(View.GONE);
                advancedRow.setVisibility(View.VISIBLE);
            } else {
                e20UserRow = findViewById(R.id.setting_e20_user_row);
                e20UserRow.setVisibility(View.GONE);
                e20ExtraRow = findViewById(R.id.setting_e20_extra_row);
                e20ExtraRow.setVisibility(View.GONE);
                section3.setVisibility(View.GONE);
                permissionRow.setVisibility(View.GONE);
                section8.setVisibility(View.GONE);
                section6.setVisibility(View.GONE);
                guideRow.setVisibility(View.GONE);
                logSection.setVisibility(View.VISIBLE);
                logSection.setVisibility(View.VISIBLE);
                deleteLockText.setText(R.string.lock_remove);
            }
        } else {
            permissionRow.setVisibility(View.GONE);
        }
        // Runs after all the hiding rules, so divider12 comes back whenever any row it separates
        // is still visible, even if an earlier rule hid it.
        if (gatewayRow.getVisibility() == View.VISIBLE || wifiJoinRow.getVisibility() == View.VISIBLE
                || catRow.getVisibility() == View.VISIBLE || wifiJoinRow.getVisibility() == View.VISIBLE
                || section5.getVisibility() == View.VISIBLE) {
            divider12.setVisibility(View.VISIBLE);
        }
        // Sets the update hint from the lock's current and newest module versions.
        if (lock != null && firmwareVersionText != null && updateHintText != null) {
            updateVersionHints(lock, firmwareVersionText, updateHintText);
        }
        if (!TextUtils.isEmpty(lock.getGateway_sn())) {
            // The Handler is created on the calling thread, so GatewayInfoLoader runs there 300 ms
            // later. This happens only when the lock has a gateway serial.
            new Handler().postDelayed(new GatewayInfoLoader(this), 300L);
        }
    }

    // Each switch is reverted until the lock confirms the new setting
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value field is written before the send method runs, because the handler case that
        // builds the command reads the field. For example, turning the sensor switch on sets
        // sensorValue to 1; case 109 then shows the turning-on text and sends
        // setDoorMagnetStatus(1), and case 110 stores "sensor_status": 1.
        switch (buttonView.getId()) {
            case R.id.setting_double_check_switch:
                if (isChecked) {
                    doubleCheckValue = 1;
                    sendDoubleCheckCommand();
                    doubleCheckSwitch.setChecked(false);
                    break;
                }
                doubleCheckValue = 0;
                sendDoubleCheckCommand();
                doubleCheckSwitch.setChecked(true);
                break;
            case R.id.setting_family_mode_switch:
                if (isChecked) {
                    familyModeValue = 1;
                    sendFamilyModeCommand();
                    familyModeSwitch.setChecked(false);
                    break;
                }
                familyModeValue = 0;
                sendFamilyModeCommand();
                familyModeSwitch.setChecked(true);
                break;
            case R.id.setting_office_mode_switch:
                if (isChecked) {
                    officeModeValue = 1;
                    sendOfficeModeCommand();
                    officeModeSwitch.setChecked(false);
                    break;
                }
                officeModeValue = 0;
                sendOfficeModeCommand();
                officeModeSwitch.setChecked(true);
                break;
            case R.id.setting_sensor_switch:
                if (isChecked) {
                    sensorValue = 1;
                    sendSensorCommand();
                    sensorSwitch.setChecked(false);
                    break;
                }
                sensorValue = 0;
                sendSensorCommand();
                sensorSwitch.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle is built on every click and carries the current lock under the same key
        // initView reads, so each opened screen gets the lock object as it stands now.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        switch (v.getId()) {
            case R.id.setting_tracking_row:
                showTrackingPopup();
                break;
            case R.id.setting_camera_row:
                openActivity(LockCameraSettingActivity.class, bundle);
                break;
            case R.id.setting_lock_info_row:
                openActivity(LockInfoActivity.class, bundle);
                break;
            case R.id.setting_permission_row:
                openActivity(AssignPermisionActivitySwipeAdapter.class, bundle);
                break;
            case R.id.setting_beep_row:
                openActivity(LockBeepSettingActivity.class, bundle);
                break;
            case R.id.setting_pir_row:
                openActivity(LockPIRSettingActivity.class, bundle);
                break;
            case R.id.setting_guide_row:
                // The guide screen opens only with network available.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                    return;
                }
                openActivity(LockGuideActivity.class, bundle);
                break;
            case R.id.setting_wifi_join_row: {
                // Release the bluetooth link before the Wi-Fi setup takes over
                BleDevice device = this.device;
                // A scan is stopped and a connection dropped only when a device has been bound.
                // The "config_wifi" extra carries this activity's simple class name to the Wi-Fi
                // screen.
                if (device != null) {
                    if (device.isScanning()) {
                        this.device.stopScan();
                    }
                    if (this.device.isConnected()) {
                        this.device.disconnect();
                    }
                }
                bundle.putString("config_wifi", LockSettingActivity.class.getSimpleName());
                openActivity(WifiJoinNetActivity.class, bundle);
                break;
            }
            case R.id.setting_cat_row: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                    return;
                }
                // A lock with a non-empty cat serial opens the cat settings screen; otherwise the
                // cat list screen opens.
                String catSn = lock.getCat_sn();
                if (catSn != null && !catSn.isEmpty()) {
                    openActivity(CatsSettingActivity.class, bundle);
                    break;
                }
                openActivity(CatsListActivity.class, bundle);
                break;
            }
            case R.id.text_cancel:
                // text_cancel and text_ok are the buttons of the popup view wired in
                // initTrackingPopup. OK dismisses the popup first and then sends the command,
                // which reads the wheel's current item.
                dismissTrackingPopup();
                break;
            case R.id.setting_clear_data_text:
                openActivity(ClearLockDataActivity.class, bundle);
                break;
            case R.id.text_ok:
                dismissTrackingPopup();
                sendTrackingCommand();
                break;
            case R.id.setting_log_row:
                // Needs network, Bluetooth and location before the log screen opens. Each failed
                // check shows its own message.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                    return;
                }
                if (!BleUtils.isBluetoothEnabled()) {
                    showToastById(R.string.bluetooth_off);
                    return;
                }
                if (!LocationUtil.isLocationReady()) {
                    showToastById(R.string.location_off);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                    return;
                }
                openActivity(LogActivity.class, bundle);
                break;
            case R.id.setting_firmware_row:
                openActivity(CustomOtaActivity.class, bundle);
                break;
            case R.id.setting_delete_lock_text:
                showDeleteLockDialog();
                break;
            case R.id.setting_edit_lock_text:
                openActivity(LockEditActivity.class, bundle);
                break;
            case R.id.setting_my_gateway_text:
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                    return;
                }
                openActivity(MyGatewayActivity.class, bundle);
                break;
            case R.id.setting_gateway_status_text:
            case R.id.setting_gateway_sub_text:
            case R.id.setting_gateway_hint_text:
                // The three gateway labels share one action. Bluetooth must be on, and a missing
                // lock is logged instead of opening anything.
                if (!BleUtils.isBluetoothEnabled()) {
                    showToastById(R.string.bluetooth_off);
                    return;
                }
                if (lock == null) {
                    Logger2.error("Network access, when exiting the network, null = extra_lock");
                    return;
                }
                openNetworkSetup(bundle);
                break;
            case R.id.setting_tracking_choice_text:
                showTrackingChoiceDialog();
                break;
            case R.id.setting_super_password_text:
                openActivity(SuperPasswordActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops every queued message and runnable, so no handler
        // case can run after destroy. The device listener is then released before the base class
        // tears down.
        messageHandler.removeCallbacksAndMessages(null);
        AbsBleCallback deviceListener = this.deviceListener;
        if (deviceListener != null) {
            deviceListener.release();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(LockUpdateHolder holder) {
        // The update is applied only when it equals the current lock, as Lock.equals decides. Most
        // fields are copied only when non-empty, so blanks in the update never wipe stored values.
        // cat_sn is copied as it is, null included.
        if (holder != null) {
            Lock updatedLock = holder.getLock();
            if (lock != null && lock.equals(updatedLock)) {
                try {
                    String remark = updatedLock.getRemark();
                    if (!TextUtils.isEmpty(remark)) {
                        lock.setRemark(remark);
                        remarkText.setText(remark);
                    }
                    String catSn = updatedLock.getCat_sn();
                    lock.setCat_sn(catSn);
                    // The bound state is shown when the update carries a cat serial, or when the
                    // cat row is not visible; otherwise the unbound state is shown.
                    if (catSn != null && !catSn.isEmpty() || catRow.getVisibility() != View.VISIBLE) {
                        catBoundView.setVisibility(View.VISIBLE);
                        catStatusText.setText(R.string.lock_cat_bound);
                    } else {
                        catBoundView.setVisibility(View.GONE);
                        catStatusText.setText(R.string.lock_cat_not_bound);
                    }
                    String lastSyncAlarmTime = updatedLock.getLast_sync_alarm_time();
                    if (!TextUtils.isEmpty(lastSyncAlarmTime)) {
                        lock.setLast_sync_alarm_time(lastSyncAlarmTime);
                    }
                    String lastSyncEventTime = updatedLock.getLast_sync_event_time();
                    if (!TextUtils.isEmpty(lastSyncEventTime)) {
                        lock.setLast_sync_event_time(lastSyncEventTime);
                    }
                    String lastSyncInfoTime = updatedLock.getLast_sync_info_time();
                    if (!TextUtils.isEmpty(lastSyncInfoTime)) {
                        lock.setLast_sync_info_time(lastSyncInfoTime);
                    }
                    String bleVer = updatedLock.getBle_ver();
                    if (!TextUtils.isEmpty(bleVer)) {
                        lock.setBle_ver(bleVer);
                    }
                    String hwVer = updatedLock.getHw_ver();
                    if (!TextUtils.isEmpty(hwVer)) {
                        lock.setHw_ver(hwVer);
                    }
                    String nbVer = updatedLock.getNb_ver();
                    if (!TextUtils.isEmpty(nbVer)) {
                        lock.setNb_ver(nbVer);
                    }
                    String zbVer = updatedLock.getZb_ver();
                    if (!TextUtils.isEmpty(zbVer)) {
                        lock.setZb_ver(zbVer);
                    }
                    String tpVer = updatedLock.getTp_ver();
                    if (!TextUtils.isEmpty(tpVer)) {
                        lock.setTp_ver(tpVer);
                    }
                    String swVer = updatedLock.getSw_ver();
                    if (!TextUtils.isEmpty(swVer)) {
                        lock.setSw_ver(swVer);
                    }
                    String wifiVer = updatedLock.getWifi_ver();
                    if (!TextUtils.isEmpty(wifiVer)) {
                        lock.setWifi_ver(wifiVer);
                    }
                    String ssid = updatedLock.getSsid();
                    if (!TextUtils.isEmpty(ssid)) {
                        lock.setSsid(ssid);
                    }
                    String videoSwVersion = updatedLock.getVideo_sw_version();
                    if (!TextUtils.isEmpty(videoSwVersion)) {
                        lock.setVideo_sw_version(videoSwVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs even when a copy above throws. It writes the update's ssid to the
                    // view without the emptiness check used above, and keeps the current remark
                    // when the update's remark is empty.
                    refreshLockViews(updatedLock);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            // Restores the lock under the same key that onSaveInstanceState writes, and takes user
            // from it again so the level checks have a source.
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the lock from the server on every resume. The reply is handled by
        // LockSettingInfoCallback.
        loadLockInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the lock under the same "EXTRA_LOCK" key that initView reads from the intent.
        bundle.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds the device on every start, so the callback points back at this screen each time it
        // becomes visible.
        bindDevice();
    }

    private void initTrackingPopup() {
        // Built only once; later calls reuse the popup. The wheel holds values 0 to 4, does not
        // wrap, and uses doubled line spacing.
        if (trackingPopup == null) {
            View popupRootView = View.inflate(this, R.layout.popup_wheel_picker, null);
            popupRootView.findViewById(R.id.text_cancel).setOnClickListener(this);
            popupRootView.findViewById(R.id.text_ok).setOnClickListener(this);
            trackingWheel = (WheelView) popupRootView.findViewById(R.id.wheel_not_disturb);
            trackingWheel.setLineSpacingMultiplier(2.0f);
            trackingWheel.setCyclic(false);
            ArrayList<Integer> values = new ArrayList<>();
            values.add(0);
            values.add(1);
            values.add(2);
            values.add(3);
            values.add(4);
            trackingAdapter = new TrackingAdapter(values);
            trackingWheel.setAdapter(trackingAdapter);
            trackingWheel.setTextColorCenter(getResources().getColor(R.color.wheel_center_text));
            // Full width with its height wrapped to content. Setting it focusable lets the popup
            // take key focus while it is shown.
            trackingPopup = new PopupWindow(popupRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            trackingPopup.setFocusable(true);
            trackingPopup.setBackgroundDrawable(new BitmapDrawable());
            trackingPopup.setAnimationStyle(R.style.popup_animation_instance);
            trackingPopup.setOnDismissListener(new WindowAlphaResetListener(this));
        }
    }

    final void refreshSwitches() {
        // The listeners are detached first, so that the setChecked calls below do not reach
        // onCheckedChanged and send commands to the lock. They are attached again at the end.
        doubleCheckSwitch.setOnCheckedChangeListener(null);
        officeModeSwitch.setOnCheckedChangeListener(null);
        sensorSwitch.setOnCheckedChangeListener(null);
        familyModeSwitch.setOnCheckedChangeListener(null);
        // "0" turns a switch off, "1" turns it on, any other string leaves it unchanged, and null
        // turns it off. Family mode uses an emptiness check instead, so an empty string also turns
        // it off.
        String officeMode = lock.getOffice_mode();
        if (officeMode != null) {
            if ("0".equals(officeMode)) {
                officeModeSwitch.setChecked(false);
            } else if ("1".equals(officeMode)) {
                officeModeSwitch.setChecked(true);
            }
        } else {
            officeModeSwitch.setChecked(false);
        }
        String doubleCheck = lock.getDouble_check();
        if (doubleCheck != null) {
            if ("0".equals(doubleCheck)) {
                doubleCheckSwitch.setChecked(false);
            } else if ("1".equals(doubleCheck)) {
                doubleCheckSwitch.setChecked(true);
            }
        } else {
            doubleCheckSwitch.setChecked(false);
        }
        String sensorStatus = lock.getSensor_status();
        if (sensorStatus != null) {
            if ("0".equals(sensorStatus)) {
                sensorSwitch.setChecked(false);
            } else if ("1".equals(sensorStatus)) {
                sensorSwitch.setChecked(true);
            }
        } else {
            sensorSwitch.setChecked(false);
        }
        String familyMode = lock.getFamily_mode();
        if (!TextUtils.isEmpty(familyMode)) {
            if ("0".equals(familyMode)) {
                familyModeSwitch.setChecked(false);
            } else if ("1".equals(familyMode)) {
                familyModeSwitch.setChecked(true);
            }
        } else {
            familyModeSwitch.setChecked(false);
        }
        // Stored tracking values 2 to 6 map to levels 1 to 5, null shows level 5, and any other
        // value leaves the text unchanged. For example, "4" shows level 3, which matches wheel
        // item 2 sent as 2 + 2.
        String tracking = lock.getTracking();
        if (tracking != null) {
            if ("2".equals(tracking)) {
                trackingText.setText(R.string.anti_tailing_level_1);
            } else if ("3".equals(tracking)) {
                trackingText.setText(R.string.anti_tailing_level_2);
            } else if ("4".equals(tracking)) {
                trackingText.setText(R.string.anti_tailing_level_3);
            } else if ("5".equals(tracking)) {
                trackingText.setText(R.string.anti_tailing_level_4);
            } else if ("6".equals(tracking)) {
                trackingText.setText(R.string.anti_tailing_level_5);
            }
        } else {
            trackingText.setText(R.string.anti_tailing_level_5);
        }
        doubleCheckSwitch.setOnCheckedChangeListener(this);
        officeModeSwitch.setOnCheckedChangeListener(this);
        sensorSwitch.setOnCheckedChangeListener(this);
        familyModeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * The checks run in the order Bluetooth, location, network, which differs from the switch
     * commands. Case 139 reads the wheel when it runs, not at this moment.
     */
    private void sendTrackingCommand() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        pendingCommand = 139;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(139);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Same checks as the other switch commands. Case 133 sends doubleCheckValue wrapped in a
     * one-element array.
     */
    private void sendDoubleCheckCommand() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 133;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(133);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Case 142 sends familyModeValue, and case 143 stores it under request code 10007.
     */
    private void sendFamilyModeCommand() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 142;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(142);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Case 84 sends officeModeValue, and case 85 stores it under request code 10000.
     */
    private void sendOfficeModeCommand() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 84;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(84);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /** Restarts the lock (LockSettingClickListener). */
    void sendRebootCommand() {
        // Calls BleCommands directly, with none of the Bluetooth or location checks and without
        // setting pendingCommand.
        BleCommands.restartUpgrade();
    }

    private void storeLockInfo(int requestCode) {
        // The request code goes to the callback as well, so the reply can be matched to the
        // setting that was stored.
        String postData = buildStoreJson(requestCode);
        HttpClient.post("/app/locks/info/store", UserSession.getToken(), postData, new LockSettingUpdateCallback(this, this, requestCode));
    }

    private String buildStoreJson(int requestCode) {
        // Returns an empty string when there is no lock. Otherwise the JSON always has "sn" plus
        // at most one setting chosen by the request code; an unknown code yields only "sn", and a
        // JSONException yields "".
        if (lock == null) {
            return "";
        }
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sn", lock.getSn());
            if (10002 == requestCode) {
                jsonObject.put("double_check", doubleCheckValue);
            } else if (10000 == requestCode) {
                jsonObject.put("office_mode", officeModeValue);
            } else if (10001 == requestCode) {
                jsonObject.put("sensor_status", sensorValue);
            } else if (10006 == requestCode) {
                // The stored tracking value is the wheel value plus 2, the same offset case 139
                // sends. For example, wheel item 0 holds value 0 and is stored as 2.
                int currentItem = trackingWheel.getCurrentItem();
                if (trackingAdapter != null) {
                    jsonObject.put("tracking", trackingAdapter.getTrackingValue(currentItem) + 2);
                }
            } else if (10007 == requestCode) {
                jsonObject.put("family_mode", familyModeValue);
            }
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The checks run in the order network, Bluetooth, location. Case 87 then restarts the timer
     * and sends the reset to the lock.
     */
    final void sendDeleteLockCommand() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 87;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(87);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Needs only network, with no Bluetooth. The generic loading dialog is replaced by the
     * deleting text inside deleteLockOnServer.
     */
    final void resetLockData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        showLoadingDialog();
        deleteLockOnServer();
    }

    private void dismissTrackingPopup() {
        // Read into a local first, so calling dismiss before the popup exists does nothing.
        PopupWindow popup = trackingPopup;
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void deleteLockOnServer() {
        // With no lock, the loading dialog is closed and nothing is posted. The request has an
        // empty body, and its result goes to DeleteLockCallback.
        if (lock == null) {
            dismissLoadingDialog();
            return;
        }
        showLoadingDialogWithText(R.string.lock_deleting);
        HttpClient.post("/app/lock/users/delete/info/" + lock.getSn(), UserSession.getToken(), "",
                new DeleteLockCallback(this, this));
    }

    private void deleteUserOnServer() {
        // The path holds the lock's uid and then its serial. Case 73 calls this after case 74
        // accepts the lock's reply.
        HttpClient.post("/app/lock/users/delete/" + lock.getUid() + "/" + lock.getSn(), UserSession.getToken(), "",
                new LockSettingCallback(this, this));
    }

    final void loadGatewayInfo() {
        // A missing lock is logged and the screen finishes, since the URL needs the serial.
        if (lock == null) {
            Logger2.error("When getting the gateway, extra_lock = null");
            finish();
            return;
        }
        String url = "/app/gateway/info/" + lock.getSn();
        showLoadingDialog();
        HttpClient.get(url, UserSession.getToken(), new GatewayInfoCallback(this, this));
    }

    final void loadLockInfo() {
        // Requests the lock's stored info by serial; LockSettingInfoCallback handles the reply.
        HttpClient.get("/app/locks/info/" + lock.getSn(), UserSession.getToken(), new LockSettingInfoCallback(this, this));
    }

    private void deleteNarrowBandOnServer() {
        // The NB path: case 96 takes it when the lock has no gateway serial. The URL holds the
        // serial and the NB id.
        if (lock == null) {
            dismissLoadingDialog();
            return;
        }
        showLoadingDialogWithText(R.string.leaving_network);
        HttpClient.post("/narrow/band/delete/iot/" + lock.getSn() + "/" + lock.getNb_imei(), UserSession.getToken(),
                "", new UnbindGatewaySimpleCallback(this, this));
    }

    private void deleteWhiteListOnServer() {
        // The gateway path: case 96 takes it when the lock has a gateway serial.
        if (lock == null) {
            dismissLoadingDialog();
            return;
        }
        showLoadingDialogWithText(R.string.leaving_network);
        HttpClient.post("/delete/white/list/" + lock.getSn(), UserSession.getToken(), "", new UnbindGatewayCallback(this, this));
    }

    private void bindDevice() {
        // Takes the device from BaseApplication and points its callback at deviceListener, so lock
        // responses reach this screen.
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_lock_setting, null);
    }

    // Shows the update hint when any module has a newer firmware
    private void updateVersionHints(Lock lock, TextView firmwareTextView, TextView hintTextView) {
        String new_tp_ver = lock.getNew_tp_ver();
        String new_mcu_ver = lock.getNew_mcu_ver();
        String new_ble_ver = lock.getNew_ble_ver();
        String new_sc_ver = lock.getNew_sc_ver();
        String new_zb_ver = lock.getNew_zb_ver();
        String new_wifi_ver = lock.getNew_wifi_ver();
        String tp_ver = lock.getTp_ver();
        String str_sw_ver = lock.getSw_ver();
        String str_ble_ver = lock.getBle_ver();
        String str_sc_ver = lock.getSc_ver();
        String str_zb_ver = lock.getZb_ver();
        String wifi_ver = lock.getWifi_ver();
        String gatewaySsid = lock.getSsid();

        // The checks run in order and the first one that finds isVersionLower(current, newest)
        // true shows the hint and returns. For example, equal tp versions with sw "1.0.1" against
        // newest MCU "1.0.2" show the hint at the second check.
        if (VersionUtils.isVersionLower(tp_ver, new_tp_ver)) {
            hintTextView.setVisibility(View.VISIBLE);
            return;
        }

        if (VersionUtils.isVersionLower(str_sw_ver, new_mcu_ver)) {
            hintTextView.setVisibility(View.VISIBLE);
            return;
        }

        if (VersionUtils.isVersionLower(str_ble_ver, new_ble_ver)) {
            hintTextView.setVisibility(View.VISIBLE);
            return;
        }

        if (VersionUtils.isVersionLower(str_sc_ver, new_sc_ver)) {
            hintTextView.setVisibility(View.VISIBLE);
            return;
        }

        // The ZB module counts only when its version is not "0.0.0" and the lock's status is 1.
        if (VersionUtils.isVersionLower(str_zb_ver, new_zb_ver) && (!"0.0.0".equals(str_zb_ver)) && (lock.getStatus() == 1)) {
            hintTextView.setVisibility(View.VISIBLE);
            return;
        }

        // The Wi-Fi module counts only when the lock has an SSID.
        if (VersionUtils.isVersionLower(wifi_ver, new_wifi_ver) && (!TextUtils.isEmpty(gatewaySsid))) {
            hintTextView.setVisibility(View.VISIBLE);
            return;
        }

        // Reached only when no module has a newer version, so the hint is hidden.
        hintTextView.setVisibility(View.GONE);
    }

    private void openNetworkSetup(Bundle bundle) {
        // With neither a gateway serial nor an NB id, the network detection screen opens.
        // Otherwise the user is asked to leave the current network first.
        if (TextUtils.isEmpty(lock.getGateway_sn()) && TextUtils.isEmpty(lock.getNb_imei())) {
            openActivity(DetectionNetModuleActivity.class, bundle);
        } else {
            showGatewayRequiredDialog();
        }
    }

    private void refreshLockViews(Lock savedLock) {
        ssidText.setText(savedLock.getSsid());
        String remark = TextUtils.isEmpty(savedLock.getRemark()) ? lock.getRemark() : savedLock.getRemark();
        remarkText.setText(remark);
        // The chosen remark is also written back to lock, so bundles built later carry the same
        // text as the view.
        lock.setRemark(remark);
    }

    @Subscribe
    public void onEvent(FourthLockHolder lockHolder) {
        // Copies the gateway serial, even an empty one, into the lock and updates the status text.
        // Empty hides the row; otherwise the row's visibility follows the same "473130" rule as
        // initView.
        if (lockHolder != null) {
            Lock savedLock = lockHolder.getLock();
            if (savedLock != null) {
                String gatewaySn = savedLock.getGateway_sn();
                this.lock.setGateway_sn(gatewaySn);
                if (TextUtils.isEmpty(gatewaySn)) {
                    gatewayStatusText.setText(R.string.network_not_connected);
                    gatewayRow.setVisibility(View.GONE);
                } else {
                    gatewayStatusText.setText(R.string.network_connected);
                    gatewaySubText.setText(R.string.network_tap_to_leave);
                    if (gatewaySn.contains("473130")) {
                        gatewayRow.setVisibility(View.GONE);
                    } else {
                        gatewayRow.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEvent(SixthLockHolder holder) {
        // Replaces the lock object outright instead of merging fields. The hints and views are
        // then refreshed from the new object, so refreshLockViews falls back to its own remark.
        if (holder != null) {
            Lock newLock = holder.getLock();
            if (newLock != null) {
                lock = newLock;
                updateVersionHints(lock, firmwareVersionText, updateHintText);
                refreshLockViews(newLock);
            }
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Feeds the anti-tailing wheel. Items are the raw values 0 to 4, which are shown as levels 1
     * to 5 and sent as 2 to 6.
     */
    private class TrackingAdapter implements WheelAdapter {
        private ArrayList<Integer> values;

        public TrackingAdapter(ArrayList<Integer> values) {
            // Copies the given values into its own list, so later changes to the caller's list do
            // not affect the wheel.
            if (null == this.values) {
                this.values = new ArrayList<Integer>();
            } else {
                this.values.clear();
            }
            this.values.addAll(values);
        }

        public int getTrackingValue(int index) {
            // Returns 0 for an empty list. An index outside the list throws from ArrayList.get.
            if (values == null || values.isEmpty()) return 0x00;
            return values.get(index);
        }

        @Override
        public String getItem(int index) {
            if (values != null && !values.isEmpty()) {
                int value = values.get(index);
                if (value == 0) {
                    return LockSettingActivity.this.getResources().getString(R.string.anti_tailing_level_1);
                } else if (value == 1) {
                    return LockSettingActivity.this.getResources().getString(R.string.anti_tailing_level_2);
                } else if (value == 2) {
                    return LockSettingActivity.this.getResources().getString(R.string.anti_tailing_level_3);
                } else if (value == 3) {
                    return LockSettingActivity.this.getResources().getString(R.string.anti_tailing_level_4);
                } else if (value == 4) {
                    return LockSettingActivity.this.getResources().getString(R.string.anti_tailing_level_5);
                }
                return "";
            }
            return "";
        }

        @Override
        public int getItemsCount() {
            return values == null ? 0 : values.size();
        }
    }

    /**
     * An inner class, so its cases use the activity's fields and methods directly. The weak
     * reference is checked only to stop work once the activity is gone.
     */
    class ActivityHandler extends Handler {

        private final WeakReference<LockSettingActivity> activityReference;

        public ActivityHandler(LockSettingActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityReference == null || activityReference.get() == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Not connected yet: scan for the lock
                    if (deviceListener != null) {
                        deviceListener.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                case 5:
                    // Closes the loading dialog and shows the set-time failure text.
                    dismissLoadingDialog();
                    showToastById(R.string.toast_set_time_failed);
                    break;
                case 62:
                    // Remove everything stored locally for this lock
                    DBHelper.getInstance().deletePasswords(UserSession.getUid(), lock.getSn());
                    DBHelper.getInstance().deleteFingerprints(UserSession.getUid(), lock.getSn());
                    DBHelper.getInstance().deleteWrists(UserSession.getUid(), lock.getSn());
                    DBHelper.getInstance().deleteCards(UserSession.getUid(), lock.getSn());
                    DBHelper.getInstance().deleteVoiceInfos(UserSession.getUid(), lock.getSn());
                    DBHelper.getInstance().deleteLock(UserSession.getUid(), lock.getSn());
                    // The lock's audio cache is cleared after its local rows are gone, and only
                    // then is the server asked to delete the lock.
                    LockAudioCache.clear(lock);
                    deleteLockOnServer();
                    break;
                case 63: {
                    // Closes the loading dialog and shows the deletion failure for any result the
                    // command carries.
                    dismissLoadingDialog();
                    BaseCommand command = (BaseCommand) msg.obj;
                    if (command != null) {
                        command.getResult();
                    }
                    showToastById(R.string.deletion_failed);
                    break;
                }
                case 72:
                    // Sends a permission command with the lock's uid, the user's level and the
                    // user's time window, using 0 for the first and third arguments and an empty
                    // last string.
                    showLoadingDialogWithText(R.string.deleting_user_on_lock);
                    BleCommands.sendUserPermission(0, lock.getUid(), 0, user.getLevel(),
                            user.getStart_time(), user.getEnd_time(), "");
                    break;
                case 73:
                    deleteUserOnServer();
                    break;
                case 74: {
                    dismissLoadingDialog();
                    SetLockCommand setLockCommand = (SetLockCommand) msg.obj;
                    if (setLockCommand != null) {
                        // Only results 3 and 9 continue to case 73 and the server-side delete. Any
                        // other result shows the text that SetLockCommand maps it to, and a null
                        // command shows nothing.
                        int result = setLockCommand.getResult();
                        if ((result == 3) || (result == 9)) {
                            sendEmptyMessage(73);
                        } else {
                            showToastById(SetLockCommand.getMessageResId(result));
                        }
                    }
                    break;
                }
                case 84:
                    // pendingCommand is set again here, so the direct path and the after-scan path
                    // leave the same value behind.
                    pendingCommand = 84;
                    showLoadingDialogWithText(R.string.setting_office_mode);
                    BleCommands.setOfficeMode(officeModeValue);
                    break;
                case 85:
                    // Stores office_mode through request code 10000.
                    storeLockInfo(10000);
                    break;
                case 86: {
                    // Closes the loading dialog and shows a failure. E20 uses the lock-mode
                    // wording and every other model the office-mode wording.
                    dismissLoadingDialog();
                    BaseCommand baseCommand = (BaseCommand) msg.obj;
                    if (baseCommand != null) {
                        baseCommand.getResult();
                    }
                    if (!"E20".equals(lock.getModel())) {
                        showToastById(R.string.office_mode_set_failed);
                    } else {
                        showToastById(R.string.lock_mode_set_failed);
                    }
                    break;
                }
                case 87:
                    // Restarts the device timer before sending the reset, with the deleting text
                    // shown in the meantime.
                    deviceListener.restartTimer();
                    showLoadingDialogWithText(R.string.lock_deleting);
                    BleCommands.sendResetLock();
                    break;
                case 95:
                    // Shows the clearing text and sends the clear-network command. Case 96 or 97
                    // then reports the outcome.
                    showLoadingDialogWithText(R.string.clearing_network);
                    BleCommands.sendClearNetwork();
                    break;
                case 96:
                    dismissLoadingDialog();
                    // After the lock is cleared, the server side is unbound: the white-list delete
                    // if the lock has a gateway serial, otherwise the NB delete.
                    if ((lock != null) && (!TextUtils.isEmpty(lock.getGateway_sn()))) {
                        deleteWhiteListOnServer();
                    } else {
                        deleteNarrowBandOnServer();
                    }
                    break;
                case 97:
                    // Closes the loading dialog and shows the network-clear failure.
                    dismissLoadingDialog();
                    showToastById(R.string.network_clear_failed);
                    break;
                case 109:
                    pendingCommand = 109;
                    // The progress text follows sensorValue: 1 shows turning on, and any other
                    // value shows turning off.
                    if (1 == sensorValue) {
                        showLoadingDialogWithText(R.string.door_sensor_turning_on);
                    } else {
                        showLoadingDialogWithText(R.string.door_sensor_turning_off);
                    }
                    BleCommands.setDoorMagnetStatus(sensorValue);
                    break;
                case 110:
                    // Stores sensor_status through request code 10001.
                    storeLockInfo(10001);
                    break;
                case 111:
                    // Closes the loading dialog and shows the door-sensor failure.
                    dismissLoadingDialog();
                    showToastById(R.string.door_sensor_set_failed);
                    break;
                case 112:
                    pendingCommand = 112;
                    // lockModeValue 1 shows the turning-on text and any other value the
                    // turning-off text; the same value is sent to the lock.
                    if (1 == lockModeValue) {
                        showLoadingDialogWithText(R.string.flood_alarm_turning_on);
                    } else {
                        showLoadingDialogWithText(R.string.flood_alarm_turning_off);
                    }
                    BleCommands.setFloodAlarmStatus(lockModeValue);
                    break;
                case 113:
                    dismissLoadingDialog();
                    // Reports the mode by value: 0 shows off and 1 shows on, and any other value
                    // only closes the dialog.
                    if (lockModeValue == 0) {
                        showToastById(R.string.flood_alarm_off);
                    } else if (lockModeValue == 1) {
                        showToastById(R.string.flood_alarm_on);
                    }
                    break;
                case 114:
                    // Closes the loading dialog and shows the flood-alarm failure.
                    dismissLoadingDialog();
                    showToastById(R.string.flood_alarm_set_failed);
                    break;
                case 133:
                    pendingCommand = 133;
                    showLoadingDialogWithText(R.string.setting_double_check);
                    // The value is sent as a one-element array.
                    BleCommands.setDoubleVerify(new int[]{doubleCheckValue});
                    break;
                case 134:
                    // Stores double_check through request code 10002.
                    storeLockInfo(10002);
                    break;
                case 135: {
                    dismissLoadingDialog();
                    BaseCommand doubleCheckCommand = (BaseCommand) msg.obj;
                    // A result of 1 shows the set failure, and other results only close the
                    // dialog. A null command means the lock gave no answer.
                    if (doubleCheckCommand != null) {
                        if (doubleCheckCommand.getResult() == 1) {
                            showToastById(R.string.double_check_set_failed);
                        }
                    } else {
                        showToastById(R.string.lock_no_answer);
                    }
                    break;
                }
                case 139: {
                    pendingCommand = 139;
                    showLoadingDialogWithText(R.string.setting_anti_tailing);
                    // Reads the wheel again when this case runs, adds 2 and sends the value as a
                    // one-element array. For example, wheel item 4 sends 6. Nothing is sent when
                    // the adapter is null.
                    int currentItem = trackingWheel.getCurrentItem();
                    if (trackingAdapter != null) {
                        int trackingValue = trackingAdapter.getTrackingValue(currentItem) + 2;
                        int[] trackingValues = new int[]{trackingValue};
                        Logger2.debug("Lst 设置防尾随 = " + trackingValue);
                        BleCommands.setAntiTailing(trackingValues);
                    }
                    break;
                }
                case 140:
                    // Stores tracking through request code 10006, which reads the wheel the same
                    // way.
                    storeLockInfo(10006);
                    break;
                case 141:
                    // Closes the loading dialog and shows the anti-tailing failure.
                    dismissLoadingDialog();
                    showToastById(R.string.anti_tailing_set_failed);
                    break;
                case 142:
                    pendingCommand = 142;
                    showLoadingDialogWithText(R.string.setting_family_mode);
                    // Sends familyModeValue as a one-element array.
                    BleCommands.setFamilyMode(new int[]{familyModeValue});
                    break;
                case 143:
                    // Stores family_mode through request code 10007.
                    storeLockInfo(10007);
                    break;
                case 144:
                    // Only closes the loading dialog, with no message.
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
