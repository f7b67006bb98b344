/*
 * Collects a remark, a 6–12 character code, a validity window and a push type, sends them to the
 * lock over Bluetooth, then stores the result locally and posts it to the server. reloadData must
 * run first, because it sets the device and registers bleCallback. addPassword checks the input
 * and builds the password field, then posts message 0 to connect or message 9 to send the add
 * command. bleCallback turns device replies into handler messages: command 2 gives 9 or 5, and
 * command 4 gives 12 or 13. The handler's case 12 saves the device-assigned id, replaces any
 * stored row with that id, inserts the row and uploads it.
 */
package com.bravitor.c01.ui.fragment.password;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.ble.packet.AddPasswordResponse;
import com.bravitor.c01.ble.packet.BlePacket;
import com.bravitor.c01.ble.packet.BleSetTimeResponse;
import com.bravitor.c01.ble.BleCallback2;
import com.bravitor.c01.ble.BleSender;
import com.bravitor.c01.ble.BleDevice;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.customview.DateTimePickerDialog;
import com.bravitor.c01.event.PasswordAddedEvent;
import com.bravitor.c01.http.HttpCallback;
import com.bravitor.c01.http.HttpClient;
import com.bravitor.c01.http.ApiResponse;
import com.bravitor.c01.session.UserSession;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.util.LocationChecker;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.PasswordChecker;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.ui.fragment.BaseTypeFragment;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 时效密码
 */
public class AgingPasswordFragment extends BaseTypeFragment implements View.OnClickListener {

    /**
     * Bundle keys: EXTRA_LOCK is used for both the arguments and the saved state, while
     * EXTRA_PASSWORD is used only for the saved state.
     */
    private static final String EXTRA_LOCK = "EXTRA_LOCK";
    private static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";

    /**
     * The password being added, built by addPassword and read by the handler on messages 9 and 12;
     * it stays null until the first add attempt unless it is restored from saved state.
     */
    Password password;
    private Lock lock;
    /**
     * The lock's user; onClick reads its end time to preset the date picker.
     */
    private User user;
    /**
     * Set only by registerBleCallback; until then addPassword returns without doing anything.
     */
    private BleDevice device;
    private View rootView, timeLayout;
    private RadioGroup validityGroup;
    private TextView startTimeView, endTimeView, alarmInstructionsView;
    private EditText userEditText, passwordEditText;
    private CheckBox noticeCheckBox, alarmCheckBox;
    /**
     * Moves Bluetooth results into ordered steps keyed by message code: 0 connect, 5 set-time
     * failure, 9 send add command, 12 add success, 13 add failure.
     */
    private MessageHandler handler5 = new MessageHandler(this);
    //密码有效期：0-永久有效；1-时效
    private int validityType = 0;
    //密码推送类型 0-无推送，1-通知推送，2-报警推送
    private int pushType = 0;

    public static AgingPasswordFragment newInstance(Lock lock) {

        Bundle args = new Bundle();
        // The lock travels as a Serializable in the arguments and is read back in onCreate.
        args.putSerializable(EXTRA_LOCK, lock);
        AgingPasswordFragment fragment = new AgingPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, lock and user stay null.
        if (args != null && !args.isEmpty()) {
            lock = (Lock) args.getSerializable(EXTRA_LOCK);
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so on re-creation it is detached from its old parent before
        // being returned, because a view cannot be added under two parents; initViews runs only
        // once, so field values and listeners survive.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_aging_password, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        userEditText = (EditText) rootView.findViewById(R.id.et_user);
        passwordEditText = (EditText) rootView.findViewById(R.id.et_password);
        startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) rootView.findViewById(R.id.tv_end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        validityGroup = (RadioGroup) rootView.findViewById(R.id.rbtngroup);
        // Keeps validityType in step with the radio choice and shows the time row only for the
        // timed option; timeLayout is assigned just below, before any later check change can fire
        // this listener.
        validityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_forever:
                        timeLayout.setVisibility(View.GONE);
                        validityType = 0;
                        break;
                    case R.id.rbtn_aging:
                        timeLayout.setVisibility(View.VISIBLE);
                        validityType = 1;
                        break;
                    default:
                        break;
                }
            }
        });
        timeLayout = rootView.findViewById(R.id.ll_time);
        // Hidden at first to match the starting validityType of 0, the permanent option.
        timeLayout.setVisibility(View.GONE);
        alarmInstructionsView = (TextView) rootView.findViewById(R.id.tv_alarm_instructions);
        alarmInstructionsView.setOnClickListener(this);

        View pushTypeView = rootView.findViewById(R.id.rl_push_type);
        // The push type row appears only when the lock's models value is non-zero; while it is
        // hidden, pushType stays 0.
        if (lock != null && lock.getModels() != 0) {
            pushTypeView.setVisibility(View.VISIBLE);
        } else {
            pushTypeView.setVisibility(View.GONE);
        }
        noticeCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_notice);
        noticeCheckBox.setOnCheckedChangeListener(checkedListener);
        alarmCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_alarm);
        alarmCheckBox.setOnCheckedChangeListener(checkedListener);

        rootView.findViewById(R.id.btn_add).setOnClickListener(this);
    }

    /**
     * 推送类型的勾选事件
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The two boxes behave as an optional single choice: checking one unchecks the other,
            // and unchecking the checked one sets pushType back to 0.
            switch (buttonView.getId()) {
                case R.id.cbox_notice:
                    if (isChecked) {
                        // The other box is unchecked before pushType is set, because that uncheck
                        // fires this listener and sets pushType to 0. For example, checking alarm
                        // while notice is on gives 0 from the nested call and then 2, so 2 is
                        // kept.
                        alarmCheckBox.setChecked(false);
                        pushType = 1;
                    } else {
                        pushType = 0;
                    }
                    break;
                case R.id.cbox_alarm:
                    if (isChecked) {
                        noticeCheckBox.setChecked(false);
                        pushType = 2;
                    } else {
                        pushType = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置蓝牙的回调
     */
    private void registerBleCallback() {
        Logger2.i("蓝牙回调设置在AgingPasswordFragment");
        // Takes the shared device from the application and attaches this fragment's callback, so
        // later packets reach bleCallback.
        device = BaseApplication.getDevice();
        device.registerCallback(bleCallback);
    }

    private BleCallback2 bleCallback = new BleCallback2(this) {
        @Override
        public void onReceive(BlePacket packet) {
            // Only commands 2 and 4 are handled, and the handler does the UI work. Command 2 is
            // the set-time reply: result 1 goes on to the add step (message 9), and any other
            // result reports failure (message 5).
            if (packet != null) {
                int command = packet.getCommand();
                int[] respData = packet.getData();
                switch (command) {
                    case 2:
                        BleSetTimeResponse response = new BleSetTimeResponse();
                        response.parse(respData);
                        if (!response.isValid()) {
                            handleInvalidResponse();
                        } else {
                            if (response.getResult() == 1) {
                                handler5.sendEmptyMessage(9);
                            } else {
                                handler5.obtainMessage(5, response).sendToTarget();
                            }
                        }
                        break;
                    case 4:
                        AddPasswordResponse addPasswordResponse = new AddPasswordResponse();
                        addPasswordResponse.parse(respData);
                        // An invalid add reply returns early, so finishCommand and dismissDialog
                        // are skipped here.
                        if (!addPasswordResponse.isValid()) {
                            handleInvalidResponse();
                            return;
                        }
                        finishCommand();
                        dismissDialog();
                        // Result 1 means the lock accepted the password; the parsed response rides
                        // along as msg.obj so the handler can read the assigned id or the error
                        // code.
                        if (addPasswordResponse.getResult() == 1) {
                            handler5.obtainMessage(12, addPasswordResponse).sendToTarget();
                        } else {
                            handler5.obtainMessage(13, addPasswordResponse).sendToTarget();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private class MessageHandler extends Handler {

        /**
         * The fragment is held weakly, so messages arriving after it has been collected are
         * dropped.
         */
        private final WeakReference<AgingPasswordFragment> fragmentRef;

        public MessageHandler(AgingPasswordFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AgingPasswordFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Only starts the connection; the add command itself goes out from message 9,
                    // which bleCallback posts when a command 2 reply reports result 1.
                    device.connect(lock);//执行连接
                    break;
                case 5:
                    dismissDialog();
                    BleSetTimeResponse response = (BleSetTimeResponse) msg.obj;
                    showMessage(R.string.set_time_fail);
                    break;
                case 9://发送添加密码命令
                    showConnectingDialogWithMessage(R.string.ble_adding_pwd);
                    if (bleCallback != null) {
                        // Clears the callback's state before a new command is sent.
                        bleCallback.clear();
                    }
                    if (lock == null) {
                        Logger2.w("添加时效密码时,extra_lock = null");
                        // Posted without an obj, so case 13 falls back to the generic add_fail
                        // message.
                        sendEmptyMessage(13);
                    } else {
                        String uid;
                        User user = lock.getUser();
                        if (user == null) {
                            Logger2.w("添加时效密码时,user = null");
                            uid = UserSession.getUid();
                        } else {
                            // Users below level 2 send under the lock's uid, and others under
                            // their own; buildPasswordJson uses the same rule so the lock and the
                            // server get the same uid. For example, level 1 gives lock.getUid().
                            if (user.getLevel() < 2) {
                                uid = fragment.lock.getUid();
                            } else {
                                uid = user.getUid();
                            }
                        }

                        int password_type = fragment.password.getType();
                        String pwd_value = fragment.password.getCode();
                        // The id is sent as 0; the lock returns the id it assigned in the add
                        // reply, and case 12 reads it.
                        int rand = 0;
                        int password_id = 0;
                        String startTime = fragment.password.getStart_time();
                        String endTime = fragment.password.getEnd_time();
                        int pushType = fragment.password.getPush_type();
                        BleSender.sendAddPassword(1, uid, password_id, pwd_value, password_type, 0, rand, startTime, endTime, pushType);
                    }
                    break;
                case 12: //添加密码 success
                    AddPasswordResponse addPasswordResponse = (AddPasswordResponse) msg.obj;
                    if (addPasswordResponse != null) {
                        int password_id = addPasswordResponse.getPasswordId();
                        // The device-assigned id is stored on the password before it is saved, so
                        // the local row and the upload both carry it.
                        fragment.password.setPassword_id(password_id);
                        //先删除可能存在的，要添加的密码
                        List<Password> passwords = DBHelper.getInstance().queryPasswords(UserSession.getUid(), lock.getSn(), password_id);
                        if (passwords != null && !passwords.isEmpty()) {
                            DBHelper.getInstance().deletePassword(passwords.get(0));
                        }
                        DBHelper.getInstance().insertPassword(fragment.password);
                        EventBus.getDefault().post(new PasswordAddedEvent());
                        showMessage(R.string.toast_add_password_success);
                        Logger2.i("添加密码成功");
                        //上传云端
                        uploadPassword(fragment.password);
                    }
                    break;
                case 13: //添加密码 fail
                    AddPasswordResponse failResponse = (AddPasswordResponse) msg.obj;
                    // A failure reply maps its error code to a message; a null obj, from the
                    // missing-lock path, shows add_fail instead.
                    if (failResponse != null) {
                        int errorCode = failResponse.getErrorCode();
                        showToast(AddPasswordResponse.getErrorMessage(errorCode));
                    } else {
                        showMessage(R.string.add_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lock and password are kept across re-creation so that a pending add still has both when
        // the handler runs.
        outState.putSerializable(EXTRA_LOCK, lock);
        outState.putSerializable(EXTRA_PASSWORD, password);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restored values replace what onCreate read from the arguments.
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable(EXTRA_LOCK);
            if (lock != null) {
                user = lock.getUser();
            }
            password = (Password) savedInstanceState.getSerializable(EXTRA_PASSWORD);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
            case R.id.tv_end_time:
                DateTimePickerDialog picker = new DateTimePickerDialog(getActivity(), "");
                // The picker starts at the user's end time when that time is before the bound in
                // the comment below; otherwise it keeps its own default.
                if (user != null) {
                    String userEndTime = user.getEnd_time();//user的结束时间
                    long millis = DateUtils2.parseToMillis(userEndTime, "yyyy-MM-dd HH:mm:ss");
                    if (millis / 1000 < 4133951999L)//早于2100-12-31 23:59:59(东八区)时才设置
                    {
                        picker.setTime(millis);
                    }
                }
                // The picker writes its result into the tapped TextView, and addPassword reads
                // these texts back as the time range.
                picker.show((TextView) v);
                break;
            case R.id.tv_alarm_instructions:
                showHoldingAlarmDialog();
                break;
            case R.id.btn_add:
                addPassword();
                break;
            default:
                break;
        }
    }

    @Override
    public void reloadData() {
        // The only path that sets device and registers the callback, so it must run before the add
        // button can do anything.
        registerBleCallback();
    }

    /**
     * 添加密码的具体方法，调用蓝牙命令
     */
    private void addPassword() {
        // With no device registered yet, the tap is ignored without any message.
        if (device == null) {
            return;
        }
        if (!BleUtils.isBluetoothEnabled()) {
            showMessage(R.string.please_turn_on_ble);
            return;
        }
        if (!LocationChecker.isLocationEnabled()) {
            showMessage(R.string.please_allow_gps_permission);
            return;
        }
        String remark = userEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // Both inputs are trimmed, so text made only of spaces counts as empty.
        if (TextUtils.isEmpty(remark) || TextUtils.isEmpty(password)) {
            showMessage(R.string.toast_complete_info);
            return;
        }
        if (PasswordChecker.isTooSimple(password)) {
            showMessage(R.string.password_is_too_simple);
            return;
        }
        int len = password.length();
        // The simplicity check runs first, so a short, simple code gets the too-simple message
        // rather than the length message.
        if (len < 6 || len > 12) {
            showMessage(R.string.pwd_length_6_12);
            return;
        }

        String startTime, endTime;
        if (validityType == 0) {
            // Permanent passwords still send a range, made of these two fixed strings.
            startTime = "1970-01-01 08:00:00";
            endTime = "2100-12-31 23:59:59";
        } else {
            startTime = startTimeView.getText().toString().trim();
            endTime = endTimeView.getText().toString().trim();
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                showMessage(R.string.please_set_time);
                return;
            }
            //开始时间字符串不小于结束时间字符串，说明开始时间不早于结束时间
            if (startTime.compareTo(endTime) >= 0) {
                showMessage(R.string.start_should_less_than_end);
                return;
            }
        }

        //备注不能重复
        List<Password> countList = DBHelper.getInstance().queryPasswordByRemark(UserSession.getUid(), lock.getSn(), remark);
        if (countList != null && !countList.isEmpty()) {
            showMessage(R.string.pwd_remark_repeat);
            return;
        }

        // A fresh object replaces any earlier one. It is given type 0 and remain count 0, while
        // password_id stays unset until the lock replies.
        this.password = new Password();
        this.password.setSn(lock.getSn());
        this.password.setUid(UserSession.getUid());
        this.password.setRemark(remark);
        this.password.setCode(password);
        this.password.setRemain_count(0);
        this.password.setStart_time(startTime);
        this.password.setEnd_time(endTime);
        this.password.setType(0);
        this.password.setPush_type(pushType);
        this.password.setUpdated_at(DateUtils2.nowString());
        // A connected device gets the add command at once; otherwise the handler connects first
        // and the add follows once the set-time reply succeeds.
        if (device.isConnected()) {
            handler5.sendEmptyMessage(9);
        } else {
            handler5.sendEmptyMessage(0);
        }

    }

    private void uploadPassword(Password password) {
        // Called from case 12, so the body already carries the id the lock assigned.
        String message = buildPasswordJson(password);
        // Success, failure and timeout are all received but acted on by none of the callbacks.
        HttpClient.post("/lock/password", UserSession.getToken(), message, new HttpCallback(this) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onSuccess(Object result) {
                ApiResponse response = (ApiResponse) result;
                onResponse(response);
            }

            public void onResponse(ApiResponse response) {

            }
        });
    }

    private String buildPasswordJson(Password password) {
        // If building the JSON throws, the empty string is posted as the body.
        String json = "";
        JSONObject object = new JSONObject();
        User user = lock.getUser();
        String uid;
        if (user == null) {
            uid = UserSession.getUid();
        } else {
            if (user.getLevel() < 2) {
                //level小于2时，uid设为锁的uid
                uid = lock.getUid();
            } else {
                uid = user.getUid();
            }
        }

        try {
            object.put("sn", lock.getSn());//锁的编号
            object.put("uid", uid);//用户id
            object.put("password_id", password.getPassword_id());//密码的编号
            object.put("remark", password.getRemark());
            // Any non-zero push type, notice (1) or alarm (2), is sent as 1, and the key is left
            // out when pushType is 0.
            if (password.getPush_type() != 0) {
                object.put("push_type", 1);
            }
            json = object.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

}
