/*
 * Shows and changes a lock camera's infrared night-vision mode. Tapping the night-vision row opens
 * a three-entry wheel popup. OK checks network, Bluetooth and location, then CameraHandler either
 * connects the app-wide BLE device or sends the infrared command, and later codes upload the
 * chosen value or report failure. The callback is attached in onStart and onResume and detached in
 * onPause, and onStart also reloads the lock's info from the server.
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

import com.contrarywind.view.WheelView;
import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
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

public class LockCameraSettingActivity extends BaseActivity implements View.OnClickListener {


    private PopupWindow popup;
    private WheelView wheelView;
    private CameraWheelAdapter wheelAdapter;
    private BleDevice device;
    private User user;
    Lock lock;
    CameraHandler handler = new CameraHandler(this);
    AbsBleCallback deviceListener = new LockCameraResponseCallback(this, this);

    /**
     * Holds 145 once a night-vision change is requested, -1 before that. It is set before the
     * choice between connecting and sending.
     */
    int pendingAction = -1;
    private TextView infraredText;
    private View anchorView;

    @Override
    public void initView(View parentView) {
        // Without extras, lock stays null. A bundle without a lock closes the screen before the
        // views are set up.
        Bundle extra = getIntent().getExtras();
        if (null != extra) {
            lock = (Lock) extra.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            user = lock.getUser();
        }
        initTitleBar().setTitle(R.string.camera_settings);
        infraredText = findViewById(R.id.camera_night_vision);
        anchorView = findViewById(R.id.vg_night_vision);
        anchorView.setOnClickListener(this);
        // Shows the mode stored on the passed-in lock until the server reload started in onStart
        // returns.
        refreshInfraredText();
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_lock_camera_setting, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.text_cancel:
                dismissPopup();
                break;
            case R.id.text_ok:
                // The picker closes first. The wheel position is read later, when the command is
                // sent and when the upload body is built.
                dismissPopup();
                sendInfraredMode();
                break;
            case R.id.vg_night_vision:
                showPopup();
                break;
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
        // Runs on each start: attaches the callback to the shared device and refreshes the lock's
        // values from the server.
        connectDevice();
        loadLockInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again here, since onPause clears it and a pause alone skips onStart.
        device.setCallback(deviceListener);
    }

    @Override
    protected void onPause() {
        // Cleared before the next screen starts, so the global device no longer holds this screen.
        device.setCallback(null);
        super.onPause();
    }

    /**
     * 获取设备并注册回调
     */
    private void connectDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    /**
     * Maps the stored code to a label: 0 off, 1 on, 2 auto. An empty or null value shows auto, and
     * a non-empty unknown code such as "5" leaves the label unchanged.
     */
    final void refreshInfraredText() {
        String infraredMode = lock.getInfrared_night_vision();
        if (!TextUtils.isEmpty(infraredMode)) {
            switch (infraredMode) {
                case "0":
                    infraredText.setText(R.string.infrared_off);
                    break;
                case "1":
                    infraredText.setText(R.string.infrared_on);
                    break;
                case "2":
                    infraredText.setText(R.string.infrared_auto);
                    break;
            }
        } else {
            infraredText.setText(R.string.infrared_auto);
        }
    }

    /**
     * 点击设置夜视模式
     */
    private void sendInfraredMode() {
        // Checks run network, then Bluetooth, then location; the first one found off ends the
        // request with its own message.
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
        // If connected, the command is sent at once with message 145. Otherwise message 0 starts a
        // connection, and pendingAction keeps 145.
        pendingAction = 145;
        if (device.isConnected()) {
            handler.sendEmptyMessage(145);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 显示红外夜视选择弹窗
     */
    private void showPopup() {
        initPopup();
        if (null != popup) {
            // Halves the window's alpha with FLAG_DIM_BEHIND while the picker is shown at the
            // bottom of the window that holds the night-vision row.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initPopup() {
        // Built once and reused, so the wheel keeps its last position between openings. It uses
        // the popup_wheel_picker layout and its wheel_not_disturb wheel.
        if (null == popup) {
            View contentView = View.inflate(this, R.layout.popup_wheel_picker, null);
            contentView.findViewById(R.id.text_cancel).setOnClickListener(this);
            contentView.findViewById(R.id.text_ok).setOnClickListener(this);
            wheelView = contentView.findViewById(R.id.wheel_not_disturb);
            wheelView.setLineSpacingMultiplier(2f);
            wheelView.setCyclic(false);
            // 添加数据
            ArrayList<Integer> items = new ArrayList<Integer>();
            items.add(0);
            items.add(1);
            items.add(2);
            wheelAdapter = new CameraWheelAdapter(items);
            wheelView.setAdapter(wheelAdapter);
            wheelView.setTextColorCenter(getResources().getColor(R.color.wheel_center_text));
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setAnimationStyle(R.style.popup_animation_instance);
            popup.setOnDismissListener(new PopupDismissListener(this));
        }
    }

    private void uploadSetting(int command) {
        String param = buildSettingJson(command);
        // The server's reply to the post goes to LockCameraSaveCallback.
        HttpClient.post("/app/locks/info/store", HttpUtils.getHeader(), param, new LockCameraSaveCallback(this, this));
    }

    /**
     * 创建修改夜视模式的json
     */
    private String buildSettingJson(int command) {
        if (null == lock) {
            return "";
        }
        String result = "";
        JSONObject object = new JSONObject();
        try {
            object.put("sn", lock.getSn());
            // Only tag 10008 adds a field. Example: with the wheel on index 0, the body is
            // {"sn":<lock sn>,"infrared_night_vision":0}. Any other tag, or a missing adapter,
            // sends sn alone.
            if (10008 == command) {
                int index = wheelView.getCurrentItem();
                if (wheelAdapter != null) {
                    object.put("infrared_night_vision", wheelAdapter.getValue(index));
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
        // Fetches the lock's stored settings by serial number; LockInfoCallback receives the
        // response.
        HttpClient.get("/app/locks/info/" + lock.getSn(), HttpUtils.getHeader(), new LockInfoCallback(this, this));
    }

    /**
     * Message codes: 0 connects, 5 reports a connection failure, 145 sends the infrared mode, 146
     * uploads it with tag 10008, and 147 reports a failed setting.
     */
    class CameraHandler extends Handler {
        private final WeakReference<LockCameraSettingActivity> activityRef;

        public CameraHandler(LockCameraSettingActivity activity) {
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
                case 145:
                    // 发送夜视模式指令
                    pendingAction = 145;
                    showLoadingDialogWithText(R.string.setting_night_vision);
                    // wheelView is set here because message 145 is posted only on the popup's OK
                    // path. The value sent equals the index, since the items are 0, 1, 2.
                    int index = wheelView.getCurrentItem();
                    if (wheelAdapter != null) {
                        BleCommands.setInfraredMode(new int[]{wheelAdapter.getValue(index)});
                    }
                    break;
                case 146:
                    uploadSetting(10008);
                    break;
                case 147:
                    dismissLoadingDialog();
                    showToastById(R.string.night_vision_set_failed);
                    break;
            }
        }
    }

    /**
     * Labels the wheel entries: 0 off, 1 on, 2 auto, and an empty label for any other code.
     */
    private class CameraWheelAdapter implements WheelAdapter {

        /**
         * 数据源
         */
        private ArrayList<Integer> items;

        /**
         * items is always null while the constructor runs, so the passed list is copied into a
         * fresh list.
         */
        public CameraWheelAdapter(ArrayList<Integer> arrays) {
            if (null == items) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(arrays);
        }

        /**
         * Returns the code at the index, or 0 for an empty list; an index past the end throws.
         * Example: index 2 gives 2, the auto mode.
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
                    return getResources().getString(R.string.infrared_off);
                case 1:
                    return getResources().getString(R.string.infrared_on);
                case 2:
                    return getResources().getString(R.string.infrared_auto);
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
