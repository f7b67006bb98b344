/*
 * Screen for the lock's motion-detection settings: a main on/off switch, push, push sound,
 * sensitivity and photo interval. Values come from the Lock passed as EXTRA_LOCK and are fetched
 * again from the server on every onStart. A change is staged in a field, then ActivityHandler
 * drives it. Lock-bound settings go out as BLE commands, scanning first when the device is not
 * connected, and matching store messages post the value to the server under a tag. Push skips BLE
 * and is stored directly. Sensitivity and interval are picked in a wheel popup whose row is read
 * when the command is built.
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

import com.contrarywind.view.WheelView;
import com.kyleduo.switchbutton.SwitchButton;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import picker.wheel.adapter.WheelAdapter;

public class LockPIRSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Message codes: 0 scans for the lock; 148, 151, 154 and 157 send the motion, sensitivity,
     * interval and sound commands; 149, 152, 155 and 158 store those settings under tags 10009 to
     * 10012; 160 stores push under 10013. 5, 153 and 156 close the loading dialog and show a
     * failure toast, while 150 and 159 only close it.
     */
    LockPIRSettingActivity.ActivityHandler handler = new LockPIRSettingActivity.ActivityHandler(this);
    /**
     * Set on the device in registerDevice; the handler also restarts its timer before each scan.
     */
    AbsBleCallback deviceListener = new PirSettingDeviceCallback(this, this);
    Lock lock;
    /**
     * Code of the command the user last asked for, set before either the send or the scan message
     * is queued; -1 until a command is requested.
     */
    int pendingCommand = -1;

    private User user;
    private BleDevice device;
    /**
     * 0 while picking sensitivity, 1 while picking the photo interval; it selects the popup
     * anchor, the number of wheel rows, the row labels and which command OK sends.
     */
    private int pirMode;
    /**
     * Set to 0 or 1 by onCheckedChanged and read later when the BLE command or the store JSON is
     * built; humanMovePushValue and humanMovePushSoundValue work the same way.
     */
    private int humanMoveValue;
    private PirOptionAdapter wheelAdapter;

    SwitchButton humanMoveSwitch;
    SwitchButton humanMovePushSwitch;
    private int humanMovePushValue;
    SwitchButton humanMovePushSoundSwitch;
    private int humanMovePushSoundValue;

    private View sensitivityAnchor;
    private View shotIntervalAnchor;
    private TextView sensitivityText;
    private TextView shotIntervalText;
    private View detailLayout;

    /**
     * Replaced by initPopup on each showPopup, together with wheelView and wheelAdapter, so the
     * wheel always matches the current pirMode.
     */
    private PopupWindow popupWindow;
    private WheelView wheelView;


    private void showPopup() {
        // The popup is rebuilt on every call, so moving from sensitivity (three rows) to interval
        // (four rows) gets a fresh wheel and adapter.
        initPopup();
        if (popupWindow != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The activity window is dimmed to half opacity while the popup is up;
            // WindowAlphaResetListener is set as the popup's dismiss listener in initPopup.
            lp.alpha = 0.5f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);

            // With Gravity.BOTTOM the popup sits at the bottom of the window and the anchor only
            // supplies the window to attach to. A pirMode other than 0 or 1 shows nothing.
            if (pirMode == 0) {
                popupWindow.showAtLocation(sensitivityAnchor, Gravity.BOTTOM, 0, 0);
            } else if (pirMode == 1) {
                popupWindow.showAtLocation(shotIntervalAnchor, Gravity.BOTTOM, 0, 0);
            }

        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onStart() {
        // Runs on each start, not only in initView, so the device callback is set to this screen's
        // listener again and lock info is fetched anew whenever the screen becomes visible.
        super.onStart();
        registerDevice();
        requestLockInfo();
    }

    private void bindViews() {
        sensitivityAnchor = findViewById(R.id.setting_sensitivity);
        detailLayout = findViewById(R.id.detail_layout);
        shotIntervalAnchor = findViewById(R.id.setting_shot_interval);
        sensitivityAnchor.setOnClickListener(this);
        shotIntervalAnchor.setOnClickListener(this);

        humanMoveSwitch = findViewById(R.id.switch_human_move);
         humanMovePushSwitch = findViewById(R.id.switch_human_move_push);
        humanMovePushSoundSwitch = findViewById(R.id.switch_human_move_push_sound);

        sensitivityText = findViewById(R.id.sensitivity_text);
        shotIntervalText = findViewById(R.id.shot_interval_text);
    }

    /**
     * 向服务器请求门锁信息
     */
    final void requestLockInfo() {
        // The lock serial goes in the path and the session token goes with the request;
        // LockPirInfoCallback handles the reply.
        HttpClient.get("/app/locks/info/" + lock.getSn(), UserSession.getToken(), new LockPirInfoCallback(this, this));
    }

    private void registerDevice() {
        // device is assigned only here, so onStart must have run before any send method or handler
        // message that touches it.
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }


    @Override
    public void initView(View view) {
        // With no extras at all, lock and user stay unassigned; with extras but no lock the screen
        // finishes before any view is bound.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock == null) {    // 未传入门锁对象，直接结束Activity
                finish();
                return;
            }
            user = lock.getUser();
        }

        initTitleBar().setTitle(R.string.motion_detection);

        bindViews();

        // Views are bound first because refreshSettings writes to the switches and texts found
        // there.
        refreshSettings();
    }

    final void refreshSettings() {
        // Listeners are detached while values are applied, so these programmatic setChecked calls
        // send nothing; they are reattached at the end.
        humanMoveSwitch.setOnCheckedChangeListener(null);
        humanMovePushSwitch.setOnCheckedChangeListener(null);
        humanMovePushSoundSwitch.setOnCheckedChangeListener(null);

        // Each field is a string. Null or empty falls back to off, medium sensitivity or a 60 s
        // interval. A value outside the listed cases leaves that view as it was: shot_interval
        // "30" shows the 30 s label, while "45" keeps the previous text.
        String humanMove = lock.getHuman_move();
        if(!TextUtils.isEmpty(humanMove)){
            switch (humanMove) {
                case "0":
                    humanMoveSwitch.setChecked(false);
                    break;
                case "1":
                    humanMoveSwitch.setChecked(true);
                    break;
            }
        }else{
            humanMoveSwitch.setChecked(false);
        }

        String sensitivity = lock.getSensitivity();
        if(!TextUtils.isEmpty(sensitivity)){
            switch (sensitivity){
                case "0":
                    sensitivityText.setText(R.string.sensitivity_low);
                    break;
                case "1":
                    sensitivityText.setText(R.string.sensitivity_medium);
                    break;
                case "2":
                    sensitivityText.setText(R.string.high);
                    break;
            }
        }else{
            sensitivityText.setText(R.string.sensitivity_medium);
        }

        String shotInterval = lock.getShot_interval();
        if(!TextUtils.isEmpty(shotInterval)){
            switch (shotInterval){
                case "10":
                    shotIntervalText.setText(R.string.interval_10s);
                    break;
                case "20":
                    shotIntervalText.setText(R.string.interval_20s);
                    break;
                case "30":
                    shotIntervalText.setText(R.string.interval_30s);
                    break;
                case "60":
                    shotIntervalText.setText(R.string.interval_60s);
                    break;
            }
        }else{
            shotIntervalText.setText(R.string.interval_60s);
        }

        String humanMovePush = lock.getHuman_move_push();
        if(!TextUtils.isEmpty(humanMovePush)){
            switch (humanMovePush){
                case "0":
                    humanMovePushSwitch.setChecked(false);
                    break;
                case "1":
                    humanMovePushSwitch.setChecked(true);
                    break;
            }
        }else{
            humanMovePushSwitch.setChecked(false);
        }

        String humanMovePushSound = lock.getHuman_move_push_sound();
        if(!TextUtils.isEmpty(humanMovePushSound)){
            switch (humanMovePushSound){
                case "0":
                    humanMovePushSoundSwitch.setChecked(false);
                    break;
                case "1":
                    humanMovePushSoundSwitch.setChecked(true);
                    break;
            }
        }else{
            humanMovePushSoundSwitch.setChecked(false);
        }

        // The detail rows show only when the main motion switch ends up on.
        if(humanMoveSwitch.isChecked()){
            detailLayout.setVisibility(View.VISIBLE);
        }else{
            detailLayout.setVisibility(View.GONE);
        }

        humanMoveSwitch.setOnCheckedChangeListener(this);
        humanMovePushSwitch.setOnCheckedChangeListener(this);
        humanMovePushSoundSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            // Right after the value is staged and sent, the switch is put back to its previous
            // position, so the tap alone does not leave it moved.
            case R.id.switch_human_move:    // 告警，人体感应
                if(isChecked){
                    humanMoveValue = 1;
                    sendHumanMove();
                    humanMoveSwitch.setChecked(false);
                }else{
                    humanMoveValue = 0;
                    sendHumanMove();
                    humanMoveSwitch.setChecked(true);
                }
                break;
            case R.id.switch_human_move_push:   // 人体感应推送
                // Push is only stored on the server, so network is the only check. The revert runs
                // with the listener detached so it does not re-enter this method.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                    humanMovePushSwitch.setOnCheckedChangeListener(null);
                    humanMovePushSwitch.setChecked(!isChecked);
                    humanMovePushSwitch.setOnCheckedChangeListener(this);
                    return;
                }
                if(isChecked){
                    humanMovePushValue = 1;
                    humanMovePushSwitch.setChecked(false);
                }else{
                    humanMovePushValue = 0;
                    humanMovePushSwitch.setChecked(true);
                }
                // No BLE step for push: message 160 stores tag 10013 with the staged value
                // straight away.
                handler.sendEmptyMessage(160);
                break;
            case R.id.switch_human_move_push_sound: // 人体感应，声音告警
                if(isChecked){
                    humanMovePushSoundValue = 1;
                    sendHumanMovePushSound();
                    humanMovePushSoundSwitch.setChecked(false);
                }else{
                    humanMovePushSoundValue = 0;
                    sendHumanMovePushSound();
                    humanMovePushSoundSwitch.setChecked(true);
                }
                break;

        }
    }

    private void sendHumanMove() {
        // Checks run as network, Bluetooth, then location. The first failure shows its toast and
        // returns with pendingCommand unchanged. The other three send methods follow the same
        // pattern with their own code.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // 蓝牙状态检查
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        // 定位状态检查
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        // The code is recorded before branching, so 148 is kept even when only a scan (message 0)
        // is queued.
        pendingCommand = 148;
        if (device.isConnected()) {
            handler.sendEmptyMessage(148);
        } else {
            // 设备未连接时先扫描门锁
            handler.sendEmptyMessage(0);
        }
    }

    private void sendHumanMovePushSound() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // 蓝牙状态检查
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        // 定位状态检查
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 157;
        if (device.isConnected()) {
            handler.sendEmptyMessage(157);
        } else {
            // 设备未连接时先扫描门锁
            handler.sendEmptyMessage(0);
        }
    }

    private void sendSensitivity() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // 蓝牙状态检查
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        // 定位状态检查
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        // Message 151 reads the wheel when it runs; the wheel is the one from the last popup, kept
        // in wheelView after dismissal.
        pendingCommand = 151;
        if (device.isConnected()) {
            handler.sendEmptyMessage(151);
        } else {
            // 设备未连接时先扫描门锁
            handler.sendEmptyMessage(0);
        }
    }


    private void sendShotInterval() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // 蓝牙状态检查
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        // 定位状态检查
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        pendingCommand = 154;
        if (device.isConnected()) {
            handler.sendEmptyMessage(154);
        } else {
            // 设备未连接时先扫描门锁
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View v) {
        // text_cancel and text_ok are the popup buttons wired in initPopup. OK starts the send for
        // the current pirMode and then dismisses; the command reads the wheel row later from
        // wheelView.
        switch (v.getId()){
            case R.id.setting_sensitivity:
                pirMode = 0;
                showPopup();
                break;
            case R.id.setting_shot_interval:
                pirMode = 1;
                showPopup();
                break;
            case R.id.text_cancel:
                dismissPopup();
                break;
            case R.id.text_ok:
                if(pirMode == 0){
                    sendSensitivity();
                }else if(pirMode == 1){
                    sendShotInterval();
                }
                dismissPopup();

                break;
        }
    }

    private void storeSettings(int tag) {


        String value = buildSettingsJson(tag);
        // tag picks the single field sent alongside sn, and PirSettingUpdateCallback receives the
        // same tag.
        HttpClient.post("/app/locks/info/store", UserSession.getToken(), value, new PirSettingUpdateCallback(this, this, tag));
    }

    private String buildSettingsJson(int tag) {
        // Without a lock an empty string is returned, and storeSettings posts it as the body.
        if (lock == null) {
            return "";
        }

        String json = "";
        JSONObject object = new JSONObject();
        try {
            object.put("sn", lock.getSn());

            // Tags 10009 to 10013 map to human_move, sensitivity, shot_interval,
            // human_move_push_sound and human_move_push; an unknown tag yields JSON with only sn.
            if(10009 == tag){   // 人体感应
                object.put("human_move", humanMoveValue);
            }else if(10010 == tag){ // 灵敏度
                int position = wheelView.getCurrentItem();
                if (wheelAdapter != null) {
                    // Sensitivity is sent as the adapter value, which for items 0, 1 and 2 equals
                    // the wheel row.
                    int value = wheelAdapter.getValueAt(position);
                    object.put("sensitivity", value);
                }
            }else if(10011 == tag){ // 拍照间隔
                int position = wheelView.getCurrentItem();
                if (wheelAdapter != null) {
                    int value = wheelAdapter.getValueAt(position);
                    String s = "";
                    // The row value is turned into seconds as a string: 0 gives "60", 1 "30", 2
                    // "20", 3 "10", matching the labels in getItem. For example, the second row
                    // sends "30". Any other value sends an empty string.
                    if(value == 0){
                        s = "60";
                    }else if(value == 1){
                        s = "30";
                    }else if(value == 2){
                        s = "20";
                    }else if(value == 3){
                        s = "10";
                    }
                    object.put("shot_interval", s);
                }
            }else if(10012 == tag){ // 声音告警
                object.put("human_move_push_sound", humanMovePushSoundValue);
            }else if(10013 == tag){ // 推送
                object.put("human_move_push", humanMovePushValue);
            }

            json = object.toString();
        } catch (JSONException e) {
            // On a JSON error the partly built object is dropped and an empty string is returned.
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_lock_pir_setting, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }


    private void initPopup() {
        //设置contentView
        View view = View.inflate(this, R.layout.popup_wheel_picker, null);
        View cancelBtn = view.findViewById(R.id.text_cancel);
        View confirmBtn = view.findViewById(R.id.text_ok);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        wheelView = view.findViewById(R.id.wheel_not_disturb);
        wheelView.setLineSpacingMultiplier(2);
        wheelView.setCyclic(false);

        // Items are option indexes 0 to 2, plus 3 only for the photo interval, so the sensitivity
        // wheel has three rows and the interval wheel four.
        ArrayList<Integer> items = new ArrayList<>();
        items.add(0);
        items.add(1);
        items.add(2);
        if(pirMode == 1){
            items.add(3);
        }

        wheelAdapter = new PirOptionAdapter(items);
        wheelView.setAdapter(wheelAdapter);

        wheelView.setTextColorCenter(getResources().getColor(R.color.wheel_center_text));

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置弹出窗体可获得焦点
        popupWindow.setFocusable(true);

        //设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置弹出窗体的动画效果
        popupWindow.setAnimationStyle(R.style.popup_animation_instance);
        // Runs whenever the popup is dismissed, whether by Cancel, OK or otherwise.
        popupWindow.setOnDismissListener(new WindowAlphaResetListener(this));
    }


    /**
     * Holds the option indexes. Labels depend on the outer pirMode, so what an adapter shows
     * follows pirMode at the time a row is drawn.
     */
    private class PirOptionAdapter implements WheelAdapter {
        private ArrayList<Integer> items = null;

        public PirOptionAdapter(ArrayList<Integer> items) {
            if (this.items == null) {
                this.items = new ArrayList<Integer>();
            } else {
                this.items.clear();
            }
            this.items.addAll(items);
        }

        public int getValueAt(int index) {
            // An empty list yields 0 rather than an exception; an index past the end of a
            // non-empty list still throws.
            if (items == null || items.isEmpty()) {
                return 0;
            }
            return items.get(index);
        }

        @Override
        public String getItem(int index) {
            if (items == null || items.isEmpty()) {
                return "";
            }

            // Rows 0 to 2 give the low, medium and high sensitivity labels when pirMode is 0, and
            // the 60 s, 30 s and 20 s labels when it is 1; row 3 is the 10 s interval.
            switch (items.get(index)) {
                case 0:
                    if (pirMode == 0) {
                        return getResources().getString(R.string.sensitivity_low);
                    } else if (pirMode == 1) {
                        return getResources().getString(R.string.interval_60s);
                    }
                case 1:
                    if (pirMode == 0) {
                        return getResources().getString(R.string.sensitivity_medium);
                    } else if (pirMode == 1) {
                        return getResources().getString(R.string.interval_30s);
                    }
                case 2:
                    if (pirMode == 0) {
                        return getResources().getString(R.string.high);
                    } else if (pirMode == 1) {
                        return getResources().getString(R.string.interval_20s);
                    }
                case 3:
                    return getResources().getString(R.string.interval_10s);
            }
            return "";
        }

        @Override
        public int getItemsCount() {
            return (items == null) ? 0 : items.size();
        }


    }

    /**
     * Handler bound to the looper of the thread that creates the activity; it runs each step of
     * the settings flow by message code.
     */
    class ActivityHandler extends Handler {
        private final WeakReference<LockPIRSettingActivity> activityRef;

        public ActivityHandler(LockPIRSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Returns without acting once the referenced activity has been collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // The listener's timer is restarted before scanning for the lock taken from
                    // the intent.
                    if (deviceListener != null) {
                        deviceListener.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                case 5:
                    dismissLoadingDialog();
                    showToastById(R.string.toast_set_time_failed);
                    break;
                case 148:
                    // Each send case sets pendingCommand itself too, so it names the command in
                    // flight however the message was queued.
                    pendingCommand = 148;
                    showLoadingDialogWithText(R.string.setting_motion_alarm);
                    BleCommands.setPirFeatures(new int[]{humanMoveValue});
                    break;
                case 149:
                    storeSettings(10009);
                    break;
                case 150:
                    dismissLoadingDialog();
                    break;
                case 151:
                    pendingCommand = 151;
                    showLoadingDialogWithText(R.string.setting_sensitivity);
                    // Reads the current wheel row at send time and sends its adapter value; for
                    // example, row 2 sends 2, labelled high.
                    int position = wheelView.getCurrentItem();
                    if (wheelAdapter != null) {
                        int value = wheelAdapter.getValueAt(position);
                        BleCommands.setSensitivity(new int[]{value});
                    }
                    break;
                case 152:
                    storeSettings(10010);
                    break;
                case 153:
                    dismissLoadingDialog();
                    showToastById(R.string.sensitivity_set_failed);
                    break;
                case 154:
                    pendingCommand = 154;
                    showLoadingDialogWithText(R.string.setting_photo_interval);
                    int position2 = wheelView.getCurrentItem();
                    if (wheelAdapter != null) {
                        // The wheel row itself is sent. With items 0 to 3 in order it equals the
                        // adapter value, and buildSettingsJson later turns the same row into
                        // seconds, so row 0 becomes "60".
                        int value = position2;
                        BleCommands.setPhotoInterval(new int[]{value});
                    }
                    break;
                case 155:
                    storeSettings(10011);
                    break;
                case 156:
                    dismissLoadingDialog();
                    showToastById(R.string.photo_interval_set_failed);
                    break;
                case 157:
                    pendingCommand = 157;
                    showLoadingDialogWithText(R.string.setting_stay_alarm_tone);
                    BleCommands.setStayAlarmTone(new int[]{humanMovePushSoundValue});
                    break;
                case 158:
                    storeSettings(10012);
                    break;
                case 159:
                    dismissLoadingDialog();
                    break;

                // Queued from onCheckedChanged for the push switch, with no BLE step before it.
                case 160:
                    storeSettings(10013);
                    break;
            }
        }
    }
}
