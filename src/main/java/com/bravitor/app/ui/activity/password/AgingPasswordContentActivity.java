/*
 * Shows one stored password of a lock, with its code, remark, time window and push type, and lets
 * the user delete it or edit its remark. Deleting runs through Bluetooth: startSync checks that
 * Bluetooth and location are on, then posts message 0 (scan) or 43 (already connected) to
 * PasswordHandler. The handler sends the delete command, and its result handling removes the
 * password from the local database, posts a PasswordChangedEvent, deletes it on the server with
 * deletePassword2 and closes the screen. Remark changes go to the server through updatePassword,
 * whose JSON body is built by buildUpdateJson from the lock and password. The lock is kept across
 * state saves.
 */
package com.bravitor.app.ui.activity.password;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.PasswordChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AgingPasswordContentActivity extends BaseActivity implements View.OnClickListener {

    private EditText remarkInput;
    private TextView passwordText;
    private ImageView visibilityToggle;

    Lock lock;
    /**
     * May stay null when the intent carries no password; initView then leaves the detail fields
     * blank, but the delete flow reads it without a check.
     */
    Password password;

    private TextView startTimeText;
    private TextView endTimeText;

    private Button remarkButton;

    private View extraPanel;

    private View startTimeRow;

    private View endTimeRow;

    private View pushRow;

    private View ruleRow;

    /**
     * App-wide BLE device from BaseApplication; bindDevice replaces its callback with this
     * screen's listener.
     */
    private BleDevice device;
    /**
     * Created during construction; as an inner class its handleMessage reads this activity's lock,
     * password, device and deviceListener fields directly.
     */
    PasswordHandler handler = new PasswordHandler(this);
    private boolean passwordVisible = false;

    class PasswordHandler extends Handler {
        private WeakReference<AgingPasswordContentActivity> activityRef;

        public PasswordHandler(AgingPasswordContentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:         // 扫描BLE设备
                    // The listener's timer is restarted at each step, scan and connected, before
                    // the device work starts.
                    if (deviceListener != null) {
                        deviceListener.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                case 43:        // 锁已连接
                    showLoadingDialogWithText(R.string.deleting_password);
                    if (deviceListener != null) {
                        deviceListener.restartTimer();
                    }
                    User user = lock.getUser();
                    // The operator uid sent to the lock depends on the lock's user level: a level
                    // of 0 or 1 uses the lock's uid, while level 2 and above, or a null user, uses
                    // the session uid.
                    String operator = user != null && user.getLevel() < 2
                            ? lock.getUid()
                            : UserSession.getUid();
                    // Only the password id is meaningful here; every other argument is zero, empty
                    // or null, and the deleting-password dialog is shown while the command runs.
                    BleCommands.setPassword(0, operator, password.getPassword_id(), "",
                            0, 0, 0, "", "", 0, null);
                    break;
                case 45:        // 获取密码操作结果
                    dismissLoadingDialog();
                    // A null obj takes the deletion-failed branch below; any other result code is
                    // turned into a message by SetPasswordCommand.getMessageResId.
                    BaseCommand resultCommand = (SetPasswordCommand) msg.obj;
                    if (resultCommand != null) {
                        int result = resultCommand.getResult();
                        // The local row is deleted and the event posted before the server call, so
                        // the list screens refresh even if the server request fails.
                        if (result == 2) {  // 成功
                            DBHelper.getInstance().deletePassword(password);
                            showToastById(R.string.delete_success);
                            EventBus.getDefault().post(new PasswordChangedEvent());
                            deletePassword2(password);
                            finish();
                        } else {
                            showToastById(SetPasswordCommand.getMessageResId(result));
                        }
                    } else {
                        showToastById(R.string.deletion_failed);
                    }
                    break;
                case 44:        // 删除密码成功
                    DBHelper.getInstance().deletePassword(password);
                    showToastById(R.string.delete_success);
                    EventBus.getDefault().post(new PasswordChangedEvent());
                    // Like case 45, this path also deletes the password on the server. It uses
                    // the lock's sn and the password id, both still set here.
                    deletePassword2(password);
                    finish();
                    break;
                case 5:
                    dismissLoadingDialog();
                    SetNetworkTimeCommand command = (SetNetworkTimeCommand) msg.obj;
                    // Only closes the loading dialog and reports failure; the command in obj is
                    // not inspected.
                    showToastById(R.string.toast_set_time_failed);
                    break;
            }
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops, so no BLE message is
     * posted unless Bluetooth and location are both ready.
     */
    final void startSync() {

        // 检测蓝牙是否开启
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        // 检测位置服务是否开启
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }

        // 判断设备是否已连接
        if (device.isConnected()) {
            // A connected device skips scanning and goes straight to the delete step; otherwise
            // message 0 starts a scan for this lock.
            handler.sendEmptyMessage(43);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    /**
     * Assigned during construction, so it is already non-null when initView calls bindDevice.
     */
    private AbsBleCallback deviceListener = new AgingDeviceCallback(this, this);

    /**
     * 弹出删除对话框
     */
    private void showDeleteDialog() {
        if (isFinishing()) {
            return;
        }
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.hideView(1);
        builder.setTitle(R.string.delete);
        // TU1 and E20 locks with double check set to "1" get a warning about resetting double open
        // instead of the plain delete confirmation.
        if (("TU1".equals(lock.getModel()) || "E20".equals(lock.getModel())) && "1".equals(lock.getDouble_check())) {
            builder.setMessage(R.string.reset_double_open_hint);
        } else {
            builder.setMessage(R.string.msg_sure_delete);
        }
        builder.setPositiveButton(R.string.ok, new AgingSyncClickListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Flips the flag and sets the eye icon and the text transformation together, so the icon
     * always matches whether the code is masked.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false;
            visibilityToggle.setBackgroundResource(R.mipmap.eyes_close);
            passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordVisible = true;
            visibilityToggle.setBackgroundResource(R.mipmap.eyes_open);
            passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Override
    public void initView(View containerView) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            password = (Password) extras.getSerializable("EXTRA_PASSWORD");
        }

        // Binds the device callback before any UI setup, so BLE events for this lock reach this
        // screen's listener.
        bindDevice();

        // 标题栏
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.title_password_detail);

        remarkInput = (EditText) findViewById(R.id.txt_input);
        remarkInput.setEnabled(false);
        passwordText = (TextView) findViewById(R.id.txt_password);
        visibilityToggle = (ImageView) findViewById(R.id.txt_visibility_toggle);
        visibilityToggle.setOnClickListener(this);

        startTimeText = (TextView) findViewById(R.id.txt_time_start);
        endTimeText = (TextView) findViewById(R.id.txt_time_end);
        TextView pushText = (TextView) findViewById(R.id.txt_push);
        startTimeRow = findViewById(R.id.time_start_row);
        endTimeRow = findViewById(R.id.time_end_row);
        pushRow = findViewById(R.id.push_row);
        ruleRow = findViewById(R.id.srv_enable_row);

        if (password != null) {
            remarkInput.setText(password.getRemark());

            String pwd = password.getCode();
            passwordText.setText(pwd);

            // For this exact code, all time and push rows are hidden and only the code itself is
            // shown.
            if ("12345678".equals(pwd)) { // 该密码不显示时间相关信息
                startTimeRow.setVisibility(View.GONE);
                endTimeRow.setVisibility(View.GONE);
                ruleRow.setVisibility(View.GONE);
                pushRow.setVisibility(View.GONE);
            } else {
                String startTime = password.getStart_time();
                startTimeText.setText(startTime);
                String endTime = password.getEnd_time();
                // The end time is parsed as "yyyy-MM-dd HH:mm:ss"; any value at or past the fixed
                // limit below is treated as permanent, and its time, rule and push rows are
                // hidden.
                long endTimeMillis = DateUtils2.parseTimeMillis(endTime, "yyyy-MM-dd HH:mm:ss");
                if (endTimeMillis >= 4133951999000l) {      // 永久密码：不显示开始时间和结束时间
                    startTimeRow.setVisibility(View.GONE);  // 开始时间
                    endTimeRow.setVisibility(View.GONE);    // 结束时间
                    ruleRow.setVisibility(View.GONE);
                    pushRow.setVisibility(View.GONE);
                } else {                                    // 显示开始时间、结束时间
                    startTimeRow.setVisibility(View.VISIBLE);
                    endTimeRow.setVisibility(View.VISIBLE);
                    startTimeText.setText(startTime);
                    endTimeText.setText(endTime);
                }
            }

            // Push type 1 or 2 picks the label; any other value, including 0, hides the push text.
            int push_type = password.getPush_type();
            switch (push_type) {
                case 1:
                    pushText.setText(R.string.push);
                    break;
                case 2:
                    pushText.setText(R.string.password_send_tip_3);
                    break;
                default:
                    pushText.setVisibility(View.GONE);
                    break;
            }
        }

        extraPanel = findViewById(R.id.layout_extra);
        remarkButton = (Button) findViewById(R.id.btn_remark);
        remarkButton.setOnClickListener(this);

        findViewById(R.id.btn_delete).setOnClickListener(this);

        // TU1 locks hide the extra panel and the remark button, so their remark cannot be edited.
        if ("TU1".equals(lock.getModel())) {
            extraPanel.setVisibility(View.GONE);
            remarkButton.setVisibility(View.GONE);
        }

        // passwordVisible starts false, so the code is masked when the screen opens.
        if (passwordVisible) {
            visibilityToggle.setBackgroundResource(R.mipmap.eyes_open);
            passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            visibilityToggle.setBackgroundResource(R.mipmap.eyes_close);
            passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores only the lock; the password is still taken from the intent in initView.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_aging_password_content, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_visibility_toggle:
                togglePasswordVisibility();
                break;
            case R.id.btn_remark:       // 设置备注
                showRemarkDialog(remarkInput.getText().toString().trim());
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
        }
    }

    private void showRemarkDialog(String remark) {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.setTitle(R.string.modify_remark);
        builder.hideView(0);
        EditText editView = builder.getEditText();
        editView.setText(remark);
        // The caret goes after the last character of the trimmed remark so the user can type
        // straight on.
        editView.setSelection(remark.length());
        builder.setPositiveButton(R.string.str_save, new RemarkSaveListener(this, editView));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void deletePassword2(Password password) {
        // The server delete path is built from the lock sn and the password id; the request body
        // is empty.
        String apiAddress = "/app/lock/password/delete/" + lock.getSn() + "/" + password.getPassword_id();
        HttpClient.request(apiAddress, UserSession.getToken(), "", new AgingEmptyCallback(this, this));
    }

    void updatePassword(Password password) {
        showDefaultProgress();
        // When the lock has no user the body is an empty string, and the request is still sent.
        String json = buildUpdateJson(password);
        HttpClient.request("/app/lock/password/add", UserSession.getToken(), json, new AgingUpdateCallback(this, this));
    }

    private String buildUpdateJson(Password password) {
        JSONObject object = new JSONObject();
        String uid = "";
        User user = lock.getUser();
        if (user == null) {
            Logger2.error("Extra_user = null when updating password information");
            return "";
        }
        // Level below 2 sends the lock's uid; level 2 and above sends the user's own uid, so a
        // level-1 user is reported as the lock's uid.
        uid = user.getLevel() < 2 ? lock.getUid() : user.getUid();
        try {
            object.put("sn", lock.getSn());
            object.put("uid", uid);
            object.put("password_id", password.getPassword_id());
            object.put("remark", password.getRemark());
            object.put("push_type", password.getPush_type());

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
