/*
 * Screen for syncing, adding and deleting a lock's super password over BLE while keeping a copy in
 * the local database. The sync, add and delete actions each set operationType and post a handler
 * message: with the shared device connected, the message sends the command at once; otherwise
 * message 0 starts a scan, and SuperPasswordDeviceCallback re-posts the step after a status-1 time
 * reply. The lock's replies come back as further handler messages that update the database, cancel
 * or restart the callback's timer, and refresh the views or close the screen. lock must be read
 * from EXTRA_LOCK before any step runs.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.PasswordCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.customview.PwdInputView;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.KeyboardUtils;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.PinPatternChecker;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 超级密码设置界面
 */
public class SuperPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Lock being edited, from the intent extra or saved state; its sn keys every database query
     * here.
     */
    private Lock lock;
    /**
     * Owner of the lock; when null, the add and sync steps post a failure message instead of
     * sending.
     */
    private User user;
    /**
     * Local super password chosen for deletion; messages 43, 44 and 45 read it.
     */
    private Password currentPassword;
    /**
     * 门锁返回的密码
     */
    private Password syncedPassword;
    /**
     * Shared BLE device from BaseApplication; initDevice installs this screen's callback on it.
     */
    private BleDevice device;
    private Button addPasswordButton;
    private ImageButton toggleNewPasswordButton;
    private PwdInputView newPasswordInput;
    private Button confirmButton;
    private TitleBar titleBar;
    private View newPasswordLayout;
    private View existingPasswordLayout;
    private ImageButton toggleExistingPasswordButton;
    private Button deletePasswordButton;
    private PwdInputView existingPasswordInput;

    /**
     * Built by submitNewPassword; message 104 sends it and message 12 stores it under the id the
     * lock assigned.
     */
    private Password pendingPassword;

    /**
     * Built with the activity on the main thread, so replies posted to it by the device callback
     * are handled there.
     */
    MessageHandler handler = new MessageHandler(this);

    /**
     * Current step: -1 none, 1 sync, 2 add, 3 delete. The device callback reads it to route
     * replies, so it is set before each command goes out.
     */
    int operationType = -1;

    /**
     * Its timer is restarted by each sending step and cancelled on each final reply.
     */
    private AbsBleCallback deviceCallback = new SuperPasswordDeviceCallback(this, this);

    /**
     * Checks stop at the first failure, in this order: Bluetooth, location, empty code, length,
     * simple pattern. For example, " 12345" trims to five characters and gets the length tip.
     */
    private void submitNewPassword() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.tip_enable_bluetooth);
            return;
        }

        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.scan_tip_need_gps_on);
            return;
        }

        String code = newPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToastById(R.string.null_super_pwd_tip);
            return;
        }

        if (code.length() != 6) {
            showToastById(R.string.super_pwd_length_tip);
            return;
        }

        if (PinPatternChecker.isSimplePattern(code)) {
            showToastById(R.string.pwd_unavailable_tip);
            return;
        }

        // Type 3 is the value handlePasswordResult also uses to recognise super passwords; the
        // validity window is fixed and wide.
        pendingPassword = new Password();
        pendingPassword.setSn(lock.getSn());
        pendingPassword.setUid(UserSession.getUid());
        pendingPassword.setCode(code);
        pendingPassword.setStart_time("1970-01-01 08:00:00");
        pendingPassword.setEnd_time("2100-12-31 23:59:59");
        pendingPassword.setCode(code);
        pendingPassword.setRemain_count(0);
        pendingPassword.setType(3);
        pendingPassword.setPush_type(0);

        // Set before posting, so the lock's opcode 4 reply is routed to message 12 or 13.
        operationType = 2;

        // Connected: message 104 sends now; otherwise message 0 scans, and the callback posts 104
        // after a status-1 time reply.
        if (device.isConnected()) {
            handler.sendEmptyMessage(104);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same Bluetooth and location checks as adding; with no local super password it returns
     * without any message.
     */
    private void deleteSuperPassword() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.tip_enable_bluetooth);
            return;
        }

        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.scan_tip_need_gps_on);
            return;
        }

        currentPassword = loadCurrentPassword();
        if (currentPassword == null) {
            return;
        }

        // Routes the lock's reply to message 44 or 45.
        operationType = 3;

        if (device.isConnected()) {
            handler.sendEmptyMessage(43);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 获取本地超级密码
     *
     * @return null 代表没有密码
     */
    private Password loadCurrentPassword() {
        // First row DBHelper returns for this user and lock; a null or empty result means no
        // password.
        List<Password> passwords = DBHelper.getInstance().querySuperPassword(UserSession.getUid(), lock.getSn());
        return passwords != null && !passwords.isEmpty() ? passwords.get(0) : null;
    }

    /**
     * Reads the passwords from the lock: each status-1 record arrives as message 32, and a failure
     * arrives as message 33.
     */
    private void requestPasswordSync() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.tip_enable_bluetooth);
            return;
        }

        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.scan_tip_need_gps_on);
            return;
        }

        operationType = 1;

        if (device.isConnected()) {
            handler.sendEmptyMessage(31);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Used after a sync. A password shows the read-only layout; null opens the entry layout with
     * focus and keyboard, unlike initView, which shows the add button instead.
     */
    private void showPasswordState(Password pwd) {
        if (pwd != null) {
            addPasswordButton.setVisibility(View.GONE);
            newPasswordLayout.setVisibility(View.GONE);
            existingPasswordLayout.setVisibility(View.VISIBLE);
            String code = pwd.getCode();
            existingPasswordInput.setText(code);

            // 非6位密码都要删除
            if (!TextUtils.isEmpty(code) && code.length() != 6) {
                deletePasswordButton.setVisibility(View.VISIBLE);
                showToastById(R.string.non_standard_pwd);
            }
        } else {
            addPasswordButton.setVisibility(View.GONE);


            newPasswordLayout.setVisibility(View.VISIBLE);
            existingPasswordLayout.setVisibility(View.GONE);

            // await user input new PWD
            newPasswordInput.requestFocus();
            KeyboardUtils.showSoftInput(newPasswordInput);
        }
    }

    /**
     * Handles one record of a sync. Only records of valid type 3 are stored, but every record
     * either ends the sync or keeps it going.
     */
    private void handlePasswordResult(PasswordCommand cmd) {
        if (cmd == null) {
            return;
        }

        String code = cmd.getPasswordNumber();
        int type = cmd.getValidType();

        // getPasswordType supplies the password id and getPasswordIndex the push type.
        if (type == 3) {
            syncedPassword = new Password();
            syncedPassword.setUid(UserSession.getUid());
            syncedPassword.setCode(code);
            syncedPassword.setPassword_id(cmd.getPasswordType());
            Logger2.info("Get the super password --- id : " + cmd.getPasswordType() + "--- type: " + type);
            syncedPassword.setType(type);
            syncedPassword.setWeekday(cmd.getStatusType());
            syncedPassword.setPush_type(cmd.getPasswordIndex());
            syncedPassword.setRemain_count(cmd.getValue());
            syncedPassword.setStart_time(cmd.getStartTime());
            syncedPassword.setEnd_time(cmd.getEndTime());
            syncedPassword.setSn(lock.getSn());

            // 绑定超级密码,保证本地最多只有一个超级密码
            List<Password> beforePwds = DBHelper.getInstance().querySuperPassword(UserSession.getUid(), lock.getSn());
            if (beforePwds != null && !beforePwds.isEmpty()) {
                Password pwd = beforePwds.get(0);
                DBHelper.getInstance().deletePassword(pwd);
            }

            // Any row already holding the same password id is deleted first; both branches then
            // insert the synced record.
            List<Password> passwords = DBHelper.getInstance().queryPasswords(UserSession.getUid(), lock.getSn(), cmd.getPasswordType());
            if (passwords != null && !passwords.isEmpty()) {
                Password password = passwords.get(0);
                DBHelper.getInstance().deletePassword(password);
                DBHelper.getInstance().insertPassword(syncedPassword);
            } else {
                DBHelper.getInstance().insertPassword(syncedPassword);
            }

        }


        // 返回ID=0，就是最后一个密码
        if (cmd.getPasswordId() == 0) {
            // 结束同步
            if (deviceCallback != null) {
                deviceCallback.cancelTimer();
            }
            dismissLoadingDialog();
            Logger2.info("Last password!!");
            // Re-reads the database rather than using syncedPassword, so a sync with no type 3
            // record opens the entry form.
            showPasswordState(loadCurrentPassword());

        } else {
            // 重置定时器
            if (deviceCallback != null) {
                deviceCallback.restartTimer();
            }
        }
    }

    /**
     * Restores lock and user from the EXTRA_LOCK key written by onSaveInstanceState; user is left
     * as it was when the saved lock is null.
     */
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that initView reads from the intent extras.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_super_password, null);
    }

    /**
     * become_pwd starts a sync from the lock, add_change_pwd submits a new code, delete_pwd
     * deletes, and the two eye buttons toggle masking.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.become_pwd:
                requestPasswordSync();
                break;

            case R.id.add_change_pwd:
                submitNewPassword();
                break;

            case R.id.delete_pwd:
                deleteSuperPassword();
                break;

            case R.id.toggle_pwd_visibility_new:
                // Masked input is unmasked and gets the closed-eye background; unmasked input is
                // masked and gets the open eye.
                if (newPasswordInput.isShadowPasswords()) {
                    newPasswordInput.setShadowPasswords(false);
                    toggleNewPasswordButton.setBackgroundResource(R.drawable.bg_btn_eye_closed);
                } else {
                    newPasswordInput.setShadowPasswords(true);
                    toggleNewPasswordButton.setBackgroundResource(R.drawable.bg_btn_eye_opened);
                }

                break;
            case R.id.toggle_pwd_visibility_exiting:
                if (existingPasswordInput.isShadowPasswords()) {
                    existingPasswordInput.setShadowPasswords(false);
                    toggleExistingPasswordButton.setBackgroundResource(R.drawable.bg_btn_eye_closed);
                } else {
                    existingPasswordInput.setShadowPasswords(true);
                    toggleExistingPasswordButton.setBackgroundResource(R.drawable.bg_btn_eye_opened);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean hasTitleBar() {
        // The layout carries its own TitleBar, which initView sets up.
        return false;
    }

    /**
     * Reads the lock, binds the views, then shows one of two states from the local database: the
     * stored password, or the add button that starts a sync. The bind calls must come before that
     * branch, because it touches those views.
     */
    @Override
    public void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");

            // Every later query needs the lock's serial, so the screen closes without one.
            if (lock == null) {
                finish();
                return;
            }

            user = lock.getUser();

        }

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setStyle(0);


        // Installs the callback before any button can send, so replies reach this screen.
        initDevice();

        Password pwd = loadCurrentPassword();

        bindAddButton();
        bindNewPasswordViews();
        bindExistingViews();

        // 添加密码，查看密码，同步密码 三个页面状态的显示

        if (pwd != null) {
            // 有密码
            addPasswordButton.setVisibility(View.GONE);

            newPasswordLayout.setVisibility(View.GONE);
            existingPasswordLayout.setVisibility(View.VISIBLE);
            String code = pwd.getCode();
            existingPasswordInput.setText(code);

            // 非6位密码都要删除
            if (!TextUtils.isEmpty(code) && code.length() != 6) {
                deletePasswordButton.setVisibility(View.VISIBLE);
                showToastById(R.string.non_standard_pwd);
            }

        } else {
            // 没有密码
            addPasswordButton.setVisibility(View.VISIBLE);

            newPasswordLayout.setVisibility(View.GONE);
            existingPasswordLayout.setVisibility(View.GONE);
        }
    }

    private void bindExistingViews() {
        existingPasswordLayout = findViewById(R.id.existing_pwd_layout);
        toggleExistingPasswordButton = (ImageButton) findViewById(R.id.toggle_pwd_visibility_exiting);
        toggleExistingPasswordButton.setOnClickListener(this);

        existingPasswordInput = (PwdInputView) findViewById(R.id.super_pwd_exiting);
        deletePasswordButton = (Button) findViewById(R.id.delete_pwd);
        deletePasswordButton.setOnClickListener(this);
    }

    private void bindAddButton() {
        addPasswordButton = (Button) findViewById(R.id.become_pwd);
        addPasswordButton.setOnClickListener(this);
    }

    private void bindNewPasswordViews() {
        newPasswordLayout = findViewById(R.id.new_pwd_layout);
        toggleNewPasswordButton = (ImageButton) findViewById(R.id.toggle_pwd_visibility_new);
        toggleNewPasswordButton.setOnClickListener(this);
        newPasswordInput = (PwdInputView) findViewById(R.id.new_pwd);
        // New code starts unmasked; the eye button masks it.
        newPasswordInput.setShadowPasswords(false);

        confirmButton = (Button) findViewById(R.id.add_change_pwd);
        confirmButton.setOnClickListener(this);

    }

    private void initDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    /**
     * Runs each protocol step. what values: 0 scan; 104, 12, 13 add; 43, 44, 45 delete; 31, 32, 33
     * sync; 5 time-setting failure.
     */
    class MessageHandler extends Handler {
        private WeakReference<SuperPasswordActivity> activityRef;

        public MessageHandler(SuperPasswordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Stops if the activity is gone; the remaining fields are read straight from the outer
            // instance.
            SuperPasswordActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {

                // 未连接时先扫描连接门锁
                case 0:
                    device.startScanForLock(activity.lock);
                    break;

                case 104: {
                    showLoadingDialogWithText(R.string.adding_super_pwd);

                    if (deviceCallback != null) {
                        // 重置定时器
                        deviceCallback.restartTimer();
                    }

                    // Nothing is sent without a user; message 13 with no obj then shows the
                    // unknown-error text.
                    if (activity.user == null) {
                        Logger2.error("When adding a super password,extra_user = null");
                        this.sendEmptyMessage(13);
                        return;
                    } else {

                        // Set again because the callback can post this step after a reconnect.
                        operationType = 2;

                        String devid = null;

                        // Level below 2 sends the lock's uid, and any other level sends the user's
                        // own uid; level 1, for example, uses lock.getUid().
                        if (activity.user.getLevel() < 2) {
                            devid = activity.lock.getUid();
                        } else {
                            devid = activity.user.getUid();
                        }

                        int type = activity.pendingPassword.getType();
                        int push_type = activity.pendingPassword.getPush_type();

                        // Add passes 1 as the first argument and 0 as the id; delete below passes
                        // 0 and the stored id.
                        BleCommands.setPassword(1, devid, 0, activity.pendingPassword.getCode(), type,
                                0, 0, activity.pendingPassword.getStart_time(), activity.pendingPassword.getEnd_time(),
                                push_type, null);

                    }
                    break;
                }
                case 12: {
                    dismissLoadingDialog();

                    if (deviceCallback != null) {
                        deviceCallback.cancelTimer();
                    }
                    // obj is the decoded reply that SuperPasswordDeviceCallback attached.
                    SetPasswordCommand cmd = (SetPasswordCommand) msg.obj;

                    if (cmd != null) {
                        // getResult4 carries the id the lock assigned; any local row with that id
                        // is replaced by pendingPassword.
                        int pwd_id = cmd.getResult4();

                        activity.pendingPassword.setPassword_id(pwd_id);

                        List<Password> passwords = DBHelper.getInstance().queryPasswords(UserSession.getUid(), lock.getSn(), pwd_id);
                        if (passwords != null && !passwords.isEmpty()) {
                            Password password = passwords.get(0);
                            DBHelper.getInstance().deletePassword(password);
                        }

                        DBHelper.getInstance().insertPassword(pendingPassword);

                        showToastById(R.string.success_add_super_pwd);

                        // The screen closes only when a reply object is present.
                        finish();
                    }

                    break;
                }
                case 13: {
                    dismissLoadingDialog();

                    if (deviceCallback != null) {
                        deviceCallback.cancelTimer();
                    }
                    SetPasswordCommand cmd = (SetPasswordCommand) msg.obj;
                    if (cmd != null) {
                        // The reply's result code picks the error text through
                        // SetPasswordCommand.getMessageResId.
                        int code = cmd.getResult();
                        showToastById(SetPasswordCommand.getMessageResId(code));

                    } else {
                        showToastById(R.string.unknown_error_when_add_super_pwd);
                    }
                    break;
                }

                // Posted when the time reply has a status other than 1; it shows the add-timeout
                // text, whatever the step.
                case 5:
                    dismissLoadingDialog();
                    showToastById(R.string.add_super_pwd_timeout);
                    break;

                case 43: {
                    showLoadingDialogWithText(R.string.deleting_super_pwd);
                    if (deviceCallback != null) {
                        // 重置定时器
                        deviceCallback.restartTimer();
                    }

                    // Returns before sending when no password was loaded.
                    if (currentPassword == null) {
                        Logger2.error("Password is null when deleting super password");
                        return;
                    }
                    operationType = 3;

                    // Deletes by the stored password id with an empty code and empty times, using
                    // the session uid rather than the level-based id of the add step.
                    BleCommands.setPassword(0, UserSession.getUid(), activity.currentPassword.getPassword_id(),
                            "", 0, 0, 0, "", "", 0, null);

                    break;
                }
                case 44:
                    dismissLoadingDialog();

                    if (deviceCallback != null) {
                        deviceCallback.cancelTimer();
                    }
                    // The local row is removed only after the lock replies with status 1.
                    DBHelper.getInstance().deletePassword(activity.currentPassword);
                    showToastById(R.string.remove_password_succeed);
                    finish();
                    break;

                case 45:
                    dismissLoadingDialog();

                    if (deviceCallback != null) {
                        deviceCallback.cancelTimer();
                    }
                    SetPasswordCommand cmd = (SetPasswordCommand) msg.obj;
                    if (cmd != null) {
                        int code = cmd.getResult();
                        if (code == 2) {
                            // result 2 is treated as a successful deletion
                            DBHelper.getInstance().deletePassword(activity.currentPassword);
                            showToastById(R.string.remove_password_succeed);
                            finish();
                        } else {
                            // Other codes only show the mapped text; the local row is kept.
                            showToastById(SetPasswordCommand.getMessageResId(code));
                        }
                    } else {
                        showToastById(R.string.remove_success_failed);
                    }
                    break;

                case 31:
                    showLoadingDialogWithText(R.string.getting_super_pwd_tip);

                    if (deviceCallback != null) {
                        // 重置定时器
                        deviceCallback.restartTimer();
                    }

                    // Without a user, message 33 with no obj ends the sync with the timeout text.
                    if (activity.user == null) {
                        Logger2.error("When synchronizing super passwords,extra_user=null");

                        this.sendEmptyMessage(33);
                        return;
                    } else {

                        operationType = 1;

                        String devid = null;

                        if (activity.user.getLevel() < 2) {
                            devid = activity.lock.getUid();
                        } else {
                            devid = activity.user.getUid();
                        }

                        // Each record the lock answers with becomes message 32 while its status is
                        // 1.
                        BleCommands.syncPassword(devid);
                    }
                    break;
                case 32: {
                    // handlePasswordResult either ends the sync on password id 0 or restarts the
                    // timer for the next record.
                    PasswordCommand pcmd = (PasswordCommand) msg.obj;
                    if (pcmd != null) {
                        handlePasswordResult(pcmd);
                    }
                    break;
                }
                case 33: {
                    dismissLoadingDialog();

                    if (deviceCallback != null) {
                        deviceCallback.cancelTimer();
                    }
                    PasswordCommand pcmd = (PasswordCommand) msg.obj;

                    if (pcmd != null) {
                        int res = pcmd.getResult();
                        // Result 7 opens the entry form instead of showing an error text.
                        if (res == 7) {
                            showPasswordState(null);
                            return;
                        }
                        // Other codes share the error texts of SetPasswordCommand.
                        showToastById(SetPasswordCommand.getMessageResId(res));

                    } else {
                        showToastById(R.string.timeout_tip2);
                    }
                    break;

                }
                default:
                    break;
            }
        }
    }


}
