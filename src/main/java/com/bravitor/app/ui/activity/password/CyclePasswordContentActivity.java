/*
 * Shows one stored recurring password of a lock and lets the user reveal its code, edit its remark
 * or delete it. The Lock and Password come from the intent extras, and the Lock is also kept
 * across instance-state saves. Deleting confirms in a dialog, then runs through the handler's
 * message codes: 0 scans for the lock, 43 sends a Bluetooth password command, and 45 reads the
 * lock's reply. On success the password is removed from the local database, a change event is
 * posted, a server delete is requested and the screen closes. Saving a remark posts JSON to the
 * server through savePassword.
 */
package com.bravitor.app.ui.activity.password;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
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
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 循环密码详细界面
 */
public class CyclePasswordContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * thread's looper and handleMessage runs on the UI thread.
     */
    MessageHandler handler = new MessageHandler(this);

    private TextView timeText;

    private EditText remarkText;

    private TextView pushTypeText;

    private ImageView eyeButton;

    private TextView codeText;

    /**
     * Display-only weekday boxes, filled from the password's bitmask by setWeekdays.
     */
    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;
    private CheckBox sundayBox;

    private View bottomActions;

    private Button saveButton;

    Password password;

    Lock lock;

    private BleDevice device;

    /**
     * When true the code is shown as plain text with the closed-eye icon; when false (the start
     * value) it is masked with the open-eye icon.
     */
    private boolean passwordHidden = false;

    /**
     * Installed on the shared application device in initDevice; its timer is restarted before each
     * scan or send in the handler.
     */
    private AbsBleCallback deviceListener = new CycleDeviceCallback(this, this);

    /**
     * Checks Bluetooth first, then location, and shows a toast for the first one that is off. If
     * the device is already connected it sends code 43 to send the command at once; otherwise it
     * sends code 0 to scan for the lock first.
     */
    final void checkAndSendPassword() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.ble_bluetooth_not_enabled);
        } else if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_not_enabled);
        } else {
            if (device.isConnected()) {
                handler.sendEmptyMessage(43);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    private void initDevice() {
        // The device object is shared through the application, so replacing its callback sends its
        // Bluetooth events to this screen.
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    /**
     * 展示删除密码弹窗
     */
    private void showDeleteDialog() {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.hideView(1);
            builder.setTitle(R.string.delete_password);
            // Locks of the TU1 or E20 model whose double-check flag equals "1" get a different
            // warning text in the delete dialog.
            if (("TU1".equals(lock.getModel()) || "E20".equals(lock.getModel())) && "1".equals(lock.getDouble_check()))
                builder.setMessage(R.string.delete_password_content_tip1);
            else
                builder.setMessage(R.string.delete_password_content_tip);
            builder.setPositiveButton(R.string.confirm, new CycleSyncClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    private void togglePasswordVisibility() {
        // Flips the flag and applies the matching icon and transformation, so a hidden code
        // becomes visible and a visible one becomes masked.
        if (passwordHidden) {
            passwordHidden = false;
            eyeButton.setBackgroundResource(R.drawable.ic_eye);
            codeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordHidden = true;
            eyeButton.setBackgroundResource(R.drawable.ic_eye_close);
            codeText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Override
    public void initView(View view) {
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
            // Without a lock, nothing on this screen can work, so it closes before any view is
            // bound.
            if (lock == null) {
                finish();
                return;
            }
            // The password may be null; the detail fields are then left unfilled.
            password = (Password) arguments.getSerializable("EXTRA_PASSWORD");
        }
        initDevice();
        initTitleBar().setTitle(R.string.cycle_password_detail);
        remarkText = (EditText) findViewById(R.id.et_remarks_password);
        remarkText.setEnabled(false);
        codeText = (TextView) findViewById(R.id.pwd_text);
        eyeButton = (ImageView) findViewById(R.id.pwd_eye_button);
        eyeButton.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.tv_time_tempor_password_content);

        pushTypeText = (TextView) findViewById(R.id.tv_tempor_pwd_gateway_state);
        // init week
        mondayBox = (CheckBox) findViewById(R.id.cb_monday);
        tuesdayBox = (CheckBox) findViewById(R.id.cb_tuesday);
        wednesdayBox = (CheckBox) findViewById(R.id.cb_wednesday);
        thursdayBox = (CheckBox) findViewById(R.id.cb_thursday);
        fridayBox = (CheckBox) findViewById(R.id.cb_friday);
        saturdayBox = (CheckBox) findViewById(R.id.cb_saturday);
        sundayBox = (CheckBox) findViewById(R.id.cb_sunday);

        if (password != null) {
            remarkText.setText(password.getRemark());
            codeText.setText(password.getCode());
            setWeekdays(password.getWeekday());
            // The start and end times are shown as stored, joined as "start ~ end".
            timeText.setText(password.getStart_time() + " ~ " + password.getEnd_time());

            // Only push types 1 and 2 have a label; any other value hides the push-state text.
            switch (password.getPush_type()) {
                case 1:
                    pushTypeText.setText(R.string.tv_tempor_pwd_gateway_state1);
                    break;
                case 2:
                    pushTypeText.setText(R.string.tv_tempor_pwd_gateway_state2);
                    break;
                default:
                    pushTypeText.setVisibility(View.GONE);
                    break;
            }
        }

        bottomActions = findViewById(R.id.bottom_password_actions);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);

        // For the TU1 model, the bottom action bar and the save button are hidden.
        if ("TU1".equals(lock.getModel())) {
            bottomActions.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }

        // Applies the starting visibility state, which masks the code because passwordHidden
        // begins false.
        if (passwordHidden) {
            eyeButton.setBackgroundResource(R.drawable.ic_eye_close);
            codeText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            eyeButton.setBackgroundResource(R.drawable.ic_eye);
            codeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_eye_button:
                togglePasswordVisibility();
                break;
            case R.id.btn_save:
                // The trimmed current remark pre-fills the edit dialog.
                showRemarkDialog(remarkText.getText().toString().trim());
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
        }
    }

    class MessageHandler extends Handler {

        private WeakReference<CyclePasswordContentActivity> activityRef;

        public MessageHandler(CyclePasswordContentActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes the loading dialog and reports that the lock gave no response.
                case 5:
                    dismissLoadingDialog();
                    SetNetworkTimeCommand command = (SetNetworkTimeCommand) msg.obj;
                    showToastById(R.string.tips_send_to_lock_ret_noresponse);
                    break;
                // Shows a waiting dialog and restarts the callback's timer before the command goes
                // out.
                case 43:
                    showLoadingDialogWithText(R.string.tip_waiting_for_result);
                    if (deviceListener != null) {
                        deviceListener.restartTimer();
                    }
                    // 通过蓝牙下发密码指令
                    BleCommands.setPassword(0, UserSession.getUserId(), password.getPassword_id(), "", 0, 0, 0, "", "", 0, null);
                    break;
                // Removes the password locally and on the server without reading any lock reply,
                // using the same steps as a successful code 45.
                case 44:
                    DBHelper.getInstance().deletePassword(password);
                    showToastById(R.string.tips_action_success);
                    EventBus.getDefault().post(new PasswordChangedEvent());
                    deletePassword3(password);
                    finish();
                    break;
                // The lock is not connected yet, so a scan for it starts after the timer restarts.
                case 0:
                    if (deviceListener != null) {
                        deviceListener.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                // A result of 2 counts as success and runs the removal sequence. Any other result
                // is shown through SetPasswordCommand's message lookup, and a null reply shows a
                // generic failure.
                case 45:
                    BaseCommand c = (SetPasswordCommand) msg.obj;
                    if (c != null) {
                        int result = c.getResult();
                        if (result == 2) {
                            // Order matters: the local row goes first, then the event lets
                            // subscribers reload, then the server delete is sent, and the screen
                            // finishes last.
                            DBHelper.getInstance().deletePassword(password);
                            showToastById(R.string.tips_action_success);
                            EventBus.getDefault().post(new PasswordChangedEvent());
                            deletePassword3(password);
                            finish();
                        } else {
                            showToastById(SetPasswordCommand.getMessageResId(result));
                        }
                    } else {
                        showToastById(R.string.tips_action_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the lock is restored here; the password is not part of the saved state.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * Builds the body for the add endpoint from the lock serial and the password's id, remark and
     * push type. It returns an empty string if JSON building throws.
     */
    private String buildPasswordJson(Password password) {
        String ret = "";
        JSONObject json = new JSONObject();
        User user = lock.getUser();
        String uid = "";
        // The uid comes from the session when the lock has no user, from the lock when the user's
        // level is below 2, and otherwise from the user. For example, a user at level 1 sends
        // lock.getUid().
        if (user == null) {
            uid = UserSession.getUid();
        } else if (user.getLevel() < 2) {
            uid = lock.getUid();
        } else {
            uid = user.getUid();
        }

        try {
            json.put("sn", lock.getSn());
            json.put("uid", uid);
            json.put("password_id", password.getPassword_id());
            json.put("remark", password.getRemark());
            json.put("push_type", password.getPush_type());
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 周一：MON 00100000
     * 周二：TUE 00010000
     * 周三：WED 00001000
     * 周四：THU 00000100
     * 周五：FRI 00000010
     * 周六：SUT 00000001
     * 周日：SUN 01000000
     */
    private void setWeekdays(int weekenabled) {
        // Each bit is masked and shifted down to 0 or 1. For example, 97 (64 + 32 + 1) checks
        // Sunday, Monday and Saturday and clears the other four boxes.
        boolean sunday = (weekenabled & 64) >> 6 == 1;
        boolean monday = (weekenabled & 32) >> 5 == 1;
        boolean tuesday = (weekenabled & 16) >> 4 == 1;
        boolean wednesday = (weekenabled & 8) >> 3 == 1;
        boolean thursday = (weekenabled & 4) >> 2 == 1;
        boolean friday = (weekenabled & 2) >> 1 == 1;
        boolean saturday = (weekenabled & 1) == 1;
        sundayBox.setChecked(sunday);
        mondayBox.setChecked(monday);
        tuesdayBox.setChecked(tuesday);
        wednesdayBox.setChecked(wednesday);
        thursdayBox.setChecked(thursday);
        fridayBox.setChecked(friday);
        saturdayBox.setChecked(saturday);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.layout_cycle_password_content, null);
    }

    private void deletePassword3(Password item) {
        // The path carries the lock serial and password id, and the request body is an empty
        // string.
        String url = "/app/lock/password/delete/" + lock.getSn() + "/" + item.getPassword_id();
        HttpClient.request(url, UserSession.getToken(), "", new CycleEmptyCallback(this, this));
    }

    private void showRemarkDialog(final String old) {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.setTitle(R.string.user_nickname_hint);
        // Shows the dialog's text-input variant and puts the cursor after the old remark so it can
        // be extended or erased.
        builder.hideView(0);
        final EditText editText = builder.getEditText();
        editText.setText(old);
        editText.setSelection(old.length());
        // The confirm listener receives the edit field so it can read the new remark when pressed.
        builder.setPositiveButton(R.string.confirm, new CycleRemarkClickListener(this, editText));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    void savePassword(Password p) {
        // The progress indicator is shown before the request; CycleUpdateCallback receives the
        // server's response.
        showDefaultProgress();
        String json = buildPasswordJson(p);
        String postUrl = "/app/lock/password/add";
        HttpClient.request(postUrl, UserSession.getToken(), json, new CycleUpdateCallback(this, this));
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
