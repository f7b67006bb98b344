/*
 * Shows and changes a lock's sound settings: prompt type, volume and do-not-disturb mode. Each
 * change follows the same path. First come checks of network, Bluetooth and location, then a
 * message to BeepHandler that either connects the app-wide BLE device or sends the matching
 * command; later message codes upload the value to the server or show a failure toast. The fields
 * lock, voiceType, volume, pendingAction and the wheel adapter are shared by the activity, its
 * handler and the callbacks it builds with itself. On every start, onStart registers the BLE
 * callback and reloads the lock's info.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.contrarywind.view.WheelView;
import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetKeyCommand;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.http.HttpUtils;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import picker.wheel.adapter.WheelAdapter;

/**
 * 锁的声音设置界面
 */
public class LockBeepSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on first use by initPopup and reused afterwards; wheelView and wheelAdapter are only
     * assigned there, so code that reads them depends on the picker having been opened at least
     * once.
     */
    private PopupWindow popup;
    private WheelView wheelView;
    private BeepWheelAdapter wheelAdapter;
    private BleDevice device;
    private View levelHint, placeholderView;
    private User user;
    Lock lock;
    /**
     * Both are built with this activity during field initialisation; deviceListener is attached to
     * the shared device in connectDevice.
     */
    BeepHandler handler = new BeepHandler(this);
    AbsBleCallback deviceListener = new LockBeepCallback(this, this);
    /**
     * Values sent to the lock by messages 66 and 69 and uploaded for tags 10003 and 10004; the
     * code here reads them but does not assign them.
     */
    int voiceType, volume;
    /**
     * Message code of the setting last requested (66 voice type, 69 volume, 136 do-not-disturb),
     * or -1 before any request. It is set before the choice between connecting and sending, so the
     * code is recorded even when message 0 (connect) is posted instead of the command.
     */
    int pendingAction = -1;
    private String[] voiceOptions, volumeOptions;

    public static final byte[] VOICE_TYPE_BYTES = new byte[]{SetKeyCommand.Flag.NONE, SetKeyCommand.Flag.ON};
    public static final byte[] VOLUME_BYTES = new byte[]{SetKeyCommand.Mode.THIRD, SetKeyCommand.Mode.SECOND, SetKeyCommand.Mode.FIRST, SetKeyCommand.Mode.NONE};
    public static final byte[] NOT_DISTURB_BYTES = new byte[]{SetKeyCommand.Switch.NONE, SetKeyCommand.Switch.ON};

    private TextView voiceRow, volumeRow, notDisturbRow, notDisturbText, volumeText, voiceText;
    private View hiddenRow;

    @Override
    public void initView(View parentView) {
        // Without extras, lock stays null. With extras but no lock, the screen closes and returns
        // before any view is looked up.
        Bundle extra = getIntent().getExtras();
        if (null != extra) {
            lock = (Lock) extra.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            user = lock.getUser();
        }
        initTitleBar().setTitle(R.string.sound_settings);
        voiceOptions = getResources().getStringArray(R.array.voice_type_options);
        // Four volume levels are offered only for models C32, C30, TU1 and E20, and any other
        // model gets a two-entry off/on list. refreshSettingTexts checks the same four models, so
        // the dialog list and the displayed label agree.
        if ("C32".equals(lock.getModel()) || "C30".equals(lock.getModel()) || "TU1".equals(lock.getModel()) || "E20".equals(lock.getModel())) {
            volumeOptions = getResources().getStringArray(R.array.volume_four_levels);
        } else {
            volumeOptions = getResources().getStringArray(R.array.off_on_options);
        }
        levelHint = findViewById(R.id.vg_level_hint);
        voiceRow = findViewById(R.id.text_voice_setting);
        voiceRow.setOnClickListener(this);
        volumeRow = findViewById(R.id.text_volume_setting);
        volumeRow.setOnClickListener(this);
        notDisturbRow = findViewById(R.id.text_not_disturb_setting);
        notDisturbRow.setOnClickListener(this);
        hiddenRow = findViewById(R.id.row_not_disturb_setting);
        placeholderView = findViewById(R.id.vg_placeholder);
        notDisturbText = findViewById(R.id.text_not_disturb);
        volumeText = findViewById(R.id.text_volume);
        voiceText = findViewById(R.id.text_voice);
        if (lock != null) {
            if ("C1".equals(lock.getModel().trim())) {
                hiddenRow.setVisibility(View.GONE);
            }
        }
        // The account-level hint is shown for TU1 and E20 locks when the user's level is below 1,
        // for example level 0. A level of 1 or more leaves the hint's visibility as the layout set
        // it.
        if ("TU1".equals(lock.getModel().trim())) {
            if (user.getLevel() < 1) {
                levelHint.setVisibility(View.VISIBLE);
            }
        }
        if ("E20".equals(lock.getModel())) {
            if (user.getLevel() < 1) {
                levelHint.setVisibility(View.VISIBLE);
            }
        }
        // Fills the three value labels from the lock passed in; they show these values until the
        // server reload started in onStart returns.
        refreshSettingTexts();
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_lock_beep_setting, null);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        switch (v.getId()) {
            case R.id.text_voice_setting:
                showVoiceDialog();
                break;
            case R.id.text_volume_setting:
                showVolumeDialog();
                break;
            case R.id.text_not_disturb_setting:
                showPopup();
                break;
            // text_cancel and text_ok live in the popup layout and are wired to this same listener
            // in initPopup.
            case R.id.text_cancel:
                dismissPopup();
                break;
            case R.id.text_ok:
                // The picker closes before the send starts. The wheel's current item is read
                // later, when the command is sent and when the upload body is built.
                dismissPopup();
                sendNotDisturbMode();
                break;
        }
    }

    private void showVoiceDialog() {
        // Prevents a dialog from being shown on an activity that is already closing.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.voice_type_title);
            builder.setItems(voiceOptions, new BeepSoundClickListener(this));
            builder.show();
        }
    }

    private void showVolumeDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.volume_title);
            builder.setItems(volumeOptions, new VoiceTypeClickListener(this));
            builder.show();
        }
    }


    private void dismissPopup() {
        if (null != popup) {
            popup.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen re-attaches this callback to the
        // shared device and refreshes the lock's values from the server.
        connectDevice();
        loadLockInfo();
    }

    /**
     * 获取设备并注册回调
     */
    private void connectDevice() {
        // The device comes from the application, so the same instance is shared with any other
        // screen that calls BaseApplication.getDevice.
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    /**
     * Maps the lock's stored string codes to labels; an empty value or an unlisted code leaves
     * that label's current text unchanged. Example: volume "2" on a C30 shows the medium label,
     * while "2" on a C1 matches neither "0" nor "1" and changes nothing.
     */
    final void refreshSettingTexts() {
        String voiceTypeTmp = lock.getVoice_type();
        if (!TextUtils.isEmpty(voiceTypeTmp)) {
            if ("0".equals(voiceTypeTmp)) {
                voiceText.setText(R.string.voice_type_tone);
            } else if ("1".equals(voiceTypeTmp)) {
                voiceText.setText(R.string.voice_type_voice);
            }
        }
        String volumeTmp = lock.getVolume();
        if (!TextUtils.isEmpty(volumeTmp)) {
            if (!"TU1".equals(lock.getModel())&& !"C32".equals(lock.getModel())&&!"C30".equals(lock.getModel())&&!"E20".equals(lock.getModel())) {
                if ("0".equals(volumeTmp)) {
                    volumeText.setText(R.string.volume_off);
                } else if ("1".equals(volumeTmp)) {
                    volumeText.setText(R.string.volume_on);
                }
            } else {
                switch (volumeTmp) {
                    case "0":
                        volumeText.setText(R.string.volume_mute);
                        break;
                    case "1":
                        volumeText.setText(R.string.volume_low);
                        break;
                    case "2":
                        volumeText.setText(R.string.volume_medium);
                        break;
                    case "3":
                        volumeText.setText(R.string.volume_high);
                        break;
                }
            }
        }
        // Codes 0 off, 1 night, 2 all day; these match the wheel values 0, 1 and 2 built in
        // initPopup.
        String notDisturb = lock.getNot_disturb_mode();
        if (!TextUtils.isEmpty(notDisturb)) {
            if ("0".equals(notDisturb)) {
                notDisturbText.setText(R.string.not_disturb_off);
            } else if ("1".equals(notDisturb)) {
                notDisturbText.setText(R.string.not_disturb_night_long);
            } else if ("2".equals(notDisturb)) {
                notDisturbText.setText(R.string.not_disturb_all_day_long);

            }
        }
    }

    /**
     * 点击设置勿扰时间
     */
    private void sendNotDisturbMode() {
        // Checks run network, then Bluetooth, then location, and only the first one found off is
        // reported. The voice and volume senders check Bluetooth first, so their message can
        // differ when several are off.
        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }
        if (!BleUtils.isEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!LocationUtil.isLocationEnabled()) {
            showToastById(R.string.location_off);
            return;
        }
        // If connected, the command is sent at once with message 136. Otherwise message 0 starts a
        // connection, and the command code stays in pendingAction.
        pendingAction = 136;
        if (device.isConnected()) {
            handler.sendEmptyMessage(136);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 提交语音播放类型设置的指令
     */
    final void sendVoiceType() {
        if (!BleUtils.isEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }

        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }

        if (!LocationUtil.isLocationEnabled()) {
            showToastById(R.string.location_off);
            return;
        }

        // Same connect-or-send choice as sendNotDisturbMode, using message 66.
        pendingAction = 66;
        if (device.isConnected()) {
            handler.sendEmptyMessage(66);
        } else {
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * 提交设置音量调节的指令
     */
    final void sendVolume() {
        if (!BleUtils.isEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }
        if (!LocationUtil.isLocationEnabled()) {
            showToastById(R.string.location_off);
            return;
        }

        // Same connect-or-send choice, using message 69.
        pendingAction = 69;
        if (device.isConnected()) {
            handler.sendEmptyMessage(69);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 上传信息到服务端
     */
    private void uploadSetting(int command) {
        // The tag decides which field buildSettingJson adds; the server's reply goes to
        // LockBeepSaveCallback.
        String param = buildSettingJson(command);
        HttpClient.post("/app/locks/info/store", HttpUtils.getHeader(), param, new LockBeepSaveCallback(this, this));
    }

    /**
     * 创建修改声音的json
     */
    private String buildSettingJson(int command) {
        // Without a lock there is no serial number, so an empty string is returned and posted as
        // the body.
        if (null == lock) {
            return "";
        }
        String result = "";
        JSONObject object = new JSONObject();
        try {
            object.put("sn", lock.getSn());
            // Tags 10003, 10004 and 10005 each add one field beside sn. Example: tag 10004 with
            // volume 2 gives {"sn":<lock sn>,"volume":2}, and tag 10005 with the wheel on index 1
            // adds "not_disturb_mode":1. Any other tag, or a missing adapter for 10005, sends sn
            // alone.
            if (10003 == command) {
                object.put("voice_type", voiceType);
            } else if (10004 == command) {
                object.put("volume", volume);
            } else if (10005 == command) {
                int index = wheelView.getCurrentItem();
                if (wheelAdapter != null) {
                    object.put("not_disturb_mode", wheelAdapter.getValue(index));
                }
            }
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取设备信息
     */
    final void loadLockInfo() {
        // Reads the lock's current settings by serial number; LockInfoCallback2 receives the
        // response.
        HttpClient.get("/app/locks/info/" + lock.getSn(), HttpUtils.getHeader(), new LockInfoCallback2(this, this));
    }

    /**
     * Runs each step of a setting change on the main thread, keyed by message code. Code 0
     * connects and 5 reports a connection failure. Each setting has three codes, for send, upload
     * and failure: 66–68 for voice type, 69–71 for volume and 136–138 for do-not-disturb.
     */
    class BeepHandler extends Handler {
        private final WeakReference<LockBeepSettingActivity> activityRef;

        public BeepHandler(LockBeepSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the message once the referenced activity is gone.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 连接设备
                    if (null != deviceListener) {
                        // The listener's timer is restarted before every connection attempt.
                        deviceListener.restartTimer();
                    }
                    device.connect(lock);
                    break;
                case 5:
                    //蓝牙连接失败
                    dismissLoadingDialog();
                    showToastById(R.string.toast_set_time_failed);
                    break;
                case 66:
                    // 发送语音类型指令
                    pendingAction = 66;
                    showLoadingDialogWithText(R.string.setting_voice_type);
                    // The one-element array carries voiceType as it stands when the message runs,
                    // not when it was posted.
                    BleCommands.setVoiceType(new int[]{voiceType});
                    break;
                case 67:
                    uploadSetting(10003);
                    break;
                case 68:
                    dismissLoadingDialog();
                    BaseCommand bleCommand = (BaseCommand) msg.obj;
                    if (null != bleCommand) {
                        bleCommand.getResult();
                    }
                    showToastById(R.string.voice_type_set_failed);
                    break;
                case 69:
                    // 发送音量指令
                    pendingAction = 69;
                    showLoadingDialogWithText(R.string.setting_volume);
                    BleCommands.setVolume(new int[]{volume});
                    break;
                case 70:
                    uploadSetting(10004);
                    break;
                case 71:
                    dismissLoadingDialog();
                    BaseCommand bleCommand1 = (BaseCommand) msg.obj;
                    if (null != bleCommand1) {
                        bleCommand1.getResult();
                    }
                    showToastById(R.string.volume_set_failed);
                    break;
                case 136:
                    // 发送勿扰模式指令
                    pendingAction = 136;
                    showLoadingDialogWithText(R.string.setting_not_disturb);
                    // wheelView is set here because this path starts from the popup's OK button,
                    // which exists only after initPopup. The value sent equals the wheel index,
                    // since the items are 0, 1, 2.
                    int index = wheelView.getCurrentItem();
                    if (wheelAdapter != null)
                        BleCommands.setNotDisturbMode(new int[]{wheelAdapter.getValue(index)});
                    break;
                case 137:
                    uploadSetting(10005);
                    break;
                case 138:
                    dismissLoadingDialog();
                    showToastById(R.string.not_disturb_set_failed);
                    break;
            }
        }
    }

    private void showPopup() {
        initPopup();
        if (null != popup) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Halves the activity window's alpha and sets FLAG_DIM_BEHIND while the picker is
            // shown at the bottom of the window that holds the do-not-disturb row.
            params.alpha = 0.5f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            popup.showAtLocation(notDisturbRow, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initPopup() {
        // Builds the picker only once, so later openings reuse the same popup and keep the wheel's
        // last position.
        if (null == popup) {
            View contentView = View.inflate(this, R.layout.popup_wheel_picker, null);
            contentView.findViewById(R.id.text_cancel).setOnClickListener(this);
            contentView.findViewById(R.id.text_ok).setOnClickListener(this);
            wheelView = contentView.findViewById(R.id.wheel_not_disturb);
            wheelView.setLineSpacingMultiplier(2f);
            // Non-cyclic, so the wheel stops at the first and last of its three entries.
            wheelView.setCyclic(false);
            // 添加数据
            ArrayList<Integer> items = new ArrayList<Integer>();
            items.add(0);
            items.add(1);
            items.add(2);
            wheelAdapter = new BeepWheelAdapter(items);
            wheelView.setAdapter(wheelAdapter);
            wheelView.setTextColorCenter(getResources().getColor(R.color.wheel_center_text));
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable with a background drawable lets the popup take input and close on an
            // outside tap or Back.
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setAnimationStyle(R.style.popup_animation_instance);
            popup.setOnDismissListener(new PopupDismissListener2(this));
        }
    }

    /**
     * Supplies the wheel's labels from a list of integer codes: 0 off, 1 night, 2 all day, and an
     * empty label for any other code.
     */
    private class BeepWheelAdapter implements WheelAdapter {

        /**
         * 数据源
         */
        private ArrayList<Integer> items;

        /**
         * items is always null while the constructor runs, so a fresh list is created, and later
         * changes to the caller's list do not reach the wheel.
         */
        public BeepWheelAdapter(ArrayList<Integer> arrays) {
            if (null == items) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(arrays);
        }

        /**
         * Returns the code at the wheel index, or 0 for an empty list; an index past the end
         * throws IndexOutOfBoundsException. Example: index 2 returns 2, the all-day mode.
         */
        public int getValue(int index) {
            if (null == items || items.isEmpty()) {
                return 0;
            }
            return items.get(index);
        }

        @Override
        public String getItem(int index) {
            if (null == items || items.isEmpty()) {
                return "";
            }
            switch (items.get(index)) {
                case 0:
                    return getResources().getString(R.string.not_disturb_off);
                case 1:
                    return getResources().getString(R.string.not_disturb_night);
                case 2:
                    return getResources().getString(R.string.not_disturb_all_day);
                default:
                    return "";
            }
        }

        @Override
        public int getItemsCount() {
            return null == items ? 0 : items.size();
        }
    }

}
