/*
 * Shows one password of a lock along with its remaining count and push type. It offers a remark
 * edit and a delete that goes to the lock over BLE first. initView reads the Lock and Password
 * from intent extras and binds the shared BleDevice to a callback. syncPassword checks Bluetooth
 * and location, then posts 43 when connected or 0 to scan. TimesPasswordHandler drives the steps.
 * Message 44, or 45 with result 2, deletes the password locally, posts an event, asks the server
 * to delete it and closes the screen.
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
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.c01.event.PasswordChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 次数密码管理器界面
 */
public class TimesPasswordContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built with the no-argument Handler constructor during construction, so it binds to the
     * looper of the thread that creates the activity; messages posted from BLE callbacks run
     * there.
     */
    TimesPasswordHandler handler = new TimesPasswordHandler(TimesPasswordContentActivity.this);

    /**
     * Shared device taken from BaseApplication in bindDevice; syncPassword and handler case 0 use
     * it, so bindDevice must run first.
     */
    private BleDevice device;

    private EditText remarkView;
    private TextView codeView;
    private ImageView visibilityToggle;
    private TextView remainCountView;
    private Button deleteButton;
    private View lockActionsView;
    /**
     * Starts false, so initView shows the code masked.
     */
    private boolean passwordVisible = false;
    Password password;
    Lock lock;

    /**
     * Created at field initialisation and attached to the device in bindDevice. Handler cases 0
     * and 43 restart its timer before talking to the lock.
     */
    private AbsBleCallback deviceCallback = new PasswordSyncCallback(TimesPasswordContentActivity.this, this);

    final void syncPassword() {
        // Bluetooth off and location not ready each stop with a toast. When both are ready, a
        // connected device goes straight to sending (43); otherwise the device scans first (0).
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.tips_bluetooth_not_open);
            return;
        }
        if (LocationUtil.isLocationReady()) {
            if (device.isConnected()) {
                handler.sendEmptyMessage(43);
            } else {
                handler.sendEmptyMessage(0);
            }
        } else {
            showToastById(R.string.tips_location_is_not_open);
        }
    }

    private void bindDevice() {
        // Points the shared device's replies at deviceCallback so they reach this screen.
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    private void showDeleteDialog() {
        // A finishing activity gets no dialog, since showing a window on it can fail.
        if (isFinishing()) {
            return;
        }
        CustomDialogBuilder dialog = new CustomDialogBuilder(TimesPasswordContentActivity.this);
        dialog.create();
        dialog.hideView(1);
        dialog.setTitle(R.string.password_delete_title);
        // TU1 or E20 locks with double_check "1" get the alternative delete text; every other
        // combination gets the standard one. Putting the literal first keeps a null model or flag
        // from throwing.
        if (("TU1".equals(lock.getModel()) || "E20".equals(lock.getModel())) && "1".equals(lock.getDouble_check())) {
            dialog.setMessage(R.string.password_delete_tips_jimi);
        } else {
            dialog.setMessage(R.string.password_delete_tips);
        }
        // The confirm button gets a ContentClickListener for this activity, and cancel has no
        // listener.
        dialog.setPositiveButton(R.string.delete, new ContentClickListener(TimesPasswordContentActivity.this));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    private void togglePasswordVisibility() {
        // Each call flips the flag and updates the icon and the transformation together.
        // PasswordTransformationMethod masks the code, and HideReturnsTransformationMethod shows
        // it in plain text.
        if (passwordVisible) {
            passwordVisible = false;
            visibilityToggle.setBackgroundResource(R.drawable.bgm_password_invisible);
            codeView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordVisible = true;
            visibilityToggle.setBackgroundResource(R.drawable.bgm_password_visible);
            codeView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Override
    public void initView(View contentView) {
        // A missing EXTRA_LOCK finishes the screen at once. A missing EXTRA_PASSWORD leaves
        // password null and the fields below unfilled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            password = (Password) extras.getSerializable("EXTRA_PASSWORD");
        }
        bindDevice();
        initTitleBar().setTitle(R.string.password_timing_setup);
        remarkView = (EditText) findViewById(R.id.edit);
        // The remark field is read-only here; changes go through the remark dialog opened from
        // btn_save.
        remarkView.setEnabled(false);
        codeView = (TextView) findViewById(R.id.tv_pwd);
        visibilityToggle = (ImageView) findViewById(R.id.img_hide);
        visibilityToggle.setOnClickListener(TimesPasswordContentActivity.this);
        remainCountView = (TextView) findViewById(R.id.number);
        TextView pushTypeView = (TextView) findViewById(R.id.bottom_message);
        if (password != null) {
            remarkView.setText(password.getRemark());
            codeView.setText(password.getCode());
            remainCountView.setText(password.getRemain_count() + "");
            // push_type 1 and 2 each pick a text, and any other value hides the line.
            switch (password.getPush_type()) {
                case 1:
                    pushTypeView.setText(R.string.push);
                    break;
                case 2:
                    pushTypeView.setText(R.string.password_send_tip_3);
                    break;
                default:
                    pushTypeView.setVisibility(View.GONE);
                    break;
            }
        }
        lockActionsView = findViewById(R.id.ll_password_manager);
        deleteButton = (Button) findViewById(R.id.btn_save);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.btn_generate_password).setOnClickListener(this);
        // TU1 locks hide both the lock-actions block and the btn_save button.
        if ("TU1".equals(lock.getModel())) {
            lockActionsView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        // On a fresh instance the flag is false, so this picks the masked icon and transformation
        // and keeps the two in step.
        if (passwordVisible) {
            visibilityToggle.setBackgroundResource(R.drawable.bgm_password_visible);
            codeView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            visibilityToggle.setBackgroundResource(R.drawable.bgm_password_invisible);
            codeView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View view) {
        // btn_save opens the remark dialog with the trimmed current remark, and
        // btn_generate_password opens the delete confirmation.
        switch (view.getId()) {
            case R.id.img_hide:
                togglePasswordVisibility();
                break;
            case R.id.btn_save:
                showRemarkDialog(remarkView.getText().toString().trim());
                break;
            case R.id.btn_generate_password:
                showDeleteDialog();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the lock is kept across recreation; password is read again from the intent
            // extras.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * 构建 JSON 请求字符串
     *
     * @return String, JSON格式
     */
    private String buildPasswordJson(Password password) {
        // Empty string returned if building the JSON fails.
        String s = "";
        JSONObject json = new JSONObject();

        final User user = lock.getUser();
        final String uid;
        // uid choice: no user gives the session uid, and a level below 2 gives the lock's uid. Any
        // other user gives that user's uid, so a level 1 user yields lock.getUid().
        if (user == null) {
            uid = UserSession.getUid();
        } else if (user.getLevel() < 2) {
            uid = lock.getUid();
        } else {
            uid = user.getUid();
        }

        // The body carries sn, uid, password_id, remark and push_type. On JSONException the stack
        // trace is printed and "" is returned.
        try {
            json.put("sn", lock.getSn());
            json.put("uid", uid);
            json.put("password_id", password.getPassword_id());
            json.put("remark", password.getRemark());
            json.put("push_type", password.getPush_type());
            s = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public View createContentView() {
        return View.inflate(TimesPasswordContentActivity.this, R.layout.activity_times_password_content, null);
    }

    /**
     * 同步删除密码结果
     */
    private void deleteRemotePassword(Password password) {
        // With sn "A1" and password_id 7 the path is "/app/lock/password/delete/A1/7". The body is
        // empty and the reply goes to a NoOpCallback.
        String url = "/app/lock/password/delete/" + lock.getSn() + "/" + password.getPassword_id();
        HttpClient.post(url, UserSession.getToken(), "", new NoOpCallback(TimesPasswordContentActivity.this, this));
    }

    /**
     * 显示修改昵称弹出框
     */
    private void showRemarkDialog(String oldRemark) {
        CustomDialogBuilder dialog = new CustomDialogBuilder(TimesPasswordContentActivity.this);
        dialog.create();
        dialog.setTitle(R.string.remark_for_password);
        dialog.hideView(0);
        final EditText editText = dialog.getEditText();
        editText.setText(oldRemark);
        // The cursor is placed after the text; oldRemark comes from toString().trim() and so is
        // never null.
        editText.setSelection(oldRemark.length());// 移动光标到文字尾部
        dialog.setPositiveButton(R.string.save, new RemarkSaveListener2(TimesPasswordContentActivity.this, editText));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * 添加密码
     */
    void addPassword(Password password) {
        // The progress dialog is shown before the JSON body is posted to the add endpoint. The
        // reply goes to PasswordUpdateCallback.
        showDefaultProgress();
        String data = buildPasswordJson(password);
        HttpClient.post("/app/lock/password/add", UserSession.getToken(), data, new PasswordUpdateCallback(TimesPasswordContentActivity.this, this));
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Inner class that reads the outer activity's fields directly, so every case works on this
     * screen's lock, password and device.
     */
    class TimesPasswordHandler extends Handler {

        private WeakReference<TimesPasswordContentActivity> activityRef;

        public TimesPasswordHandler(TimesPasswordContentActivity activity) {
            activityRef = new WeakReference<TimesPasswordContentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 扫描蓝牙设备
                    // The callback's timer is restarted before the scan starts.
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                case 5:
                    // Hides the loading dialog and reports that admin validation failed.
                    dismissLoadingDialog();
                    showToastById(R.string.bluetooth_error_vilidate_admin_failed);
                    break;
                case 43:// 设置蓝牙密码
                    showLoadingDialogWithText(R.string.sending_data_to_lock);
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    // uid choice: no user gives the session uid and a level below 2 gives the
                    // lock's uid. Every other user also gets the session uid, so a level 3 user
                    // sends UserSession.getUid().
                    User user = lock.getUser();
                    String uid;
                    if (user == null) {
                        uid = UserSession.getUid();
                    } else {
                        if (user.getLevel() < 2) {
                            uid = lock.getUid();
                        } else {
                            uid = UserSession.getUid();
                        }
                    }
                    // Only uid and the password's id carry data; the other arguments are zeros,
                    // empty strings and null. password must be non-null here.
                    BleCommands.setPassword(0, uid, password.getPassword_id(), "", 0,
                            0, 0, "", "", 0, null);
                    break;
                case 45:
                    // Result 2 takes the same steps as message 44. Any other result shows the text
                    // SetPasswordCommand maps for it, and a missing command shows deletion failed.
                    BaseCommand setPasswordCommand = (SetPasswordCommand) msg.obj;
                    if (setPasswordCommand != null) {
                        int opResult = setPasswordCommand.getResult();
                        if (opResult == 2) {
                            DBHelper.getInstance().deletePassword(password);
                            showToastById(R.string.deletion_succeeded);
                            EventBus.getDefault().post(new PasswordChangedEvent());
                            deleteRemotePassword(password);
                            finish();
                        } else {
                            showToastById(SetPasswordCommand.getMessageResId(opResult));
                        }
                    } else {
                        showToastById(R.string.deletion_failed);
                    }
                    break;
                case 44:
                    // The local row is deleted before PasswordChangedEvent is posted. The server
                    // delete is requested before the screen finishes.
                    DBHelper.getInstance().deletePassword(password);
                    showToastById(R.string.deletion_succeeded);
                    EventBus.getDefault().post(new PasswordChangedEvent());
                    deleteRemotePassword(password);
                    finish();
                    break;
            }
        }
    }
}
