/*
 * A form screen that collects a remark, a 6–12 character code, a set of weekdays, a start and end
 * time and an optional push type, then asks the connected lock over BLE to store them as a
 * recurring password. addPassword checks the input, builds the shared `password` record and posts
 * a message to PasswordHandler. The handler sends the BLE command, and deviceCallback turns the
 * lock's replies into further handler messages. On success the record is written to the local
 * database, a PasswordAddedEvent is posted and the record is uploaded over HTTP. `device` is only
 * assigned in registerDeviceCallback, which is reached through reloadData, so reloadData must run
 * before the add button is used.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.ble.BleCallback2;
import com.bravitor.c01.ble.BleDevice;
import com.bravitor.c01.ble.BleSender;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.ble.packet.AddPasswordResponse;
import com.bravitor.c01.ble.packet.BlePacket;
import com.bravitor.c01.ble.packet.BleSetTimeResponse;
import com.bravitor.c01.customview.TimePopup;
import com.bravitor.c01.event.PasswordAddedEvent;
import com.bravitor.c01.http.ApiResponse;
import com.bravitor.c01.http.HttpCallback;
import com.bravitor.c01.http.HttpClient;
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

public class CyclePasswordFragment extends BaseTypeFragment implements View.OnClickListener {
    /**
     * Message codes for PasswordHandler; only their distinctness matters, not their values or
     * order.
     */
    private static final int WHAT_SEND_ERROR = 0;
    private static final int WHAT_SEND_ADD_PASSWORD = 10;
    private static final int WHAT_ADD_FAIL = 13;
    private static final int WHAT_ADD_SUCCESS = 12;
    private static final int WHAT_SET_TIME_HANDLE_EVENT = 5;

    private User user;
    private Lock lock;
    /**
     * Record being added; addPassword builds it, the handler reads it when sending and fills in
     * its id from the lock's reply, and it is kept across instance-state saves.
     */
    private Password password;

    /**
     * App-wide BLE device, set in registerDeviceCallback; stays null until reloadData runs.
     */
    private BleDevice device;

    @Nullable
    private View rootView;

    private EditText userEditText;
    private EditText passwordEditText;
    private CheckBox mondayCheckBox;
    private CheckBox tuesdayCheckBox;
    private CheckBox wednesdayCheckBox;
    private CheckBox thursdayCheckBox;
    private CheckBox fridayCheckBox;
    private CheckBox saturdayCheckBox;
    private CheckBox sundayCheckBox;
    private CheckBox noticeCheckBox;
    private CheckBox alarmCheckBox;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView alarmInstructionsView;
    private Button addButton;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment; deviceCallback posts through it rather than touching the views directly.
     */
    private final Handler handler = new PasswordHandler(this);
    /**
     * Sum of the checked day values: Sat 1, Fri 2, Thu 4, Wed 8, Tue 16, Mon 32, Sun 64, e.g.
     * Mon+Wed+Fri = 32+8+2 = 42, and all seven = 127. It is kept by adding and subtracting, so it
     * stays correct only while each check change reaches the listener exactly once.
     */
    private int weekdayBits = 0;
    /**
     * 0 when neither box is checked, 1 for notice, 2 for alarm.
     */
    private int pushType = 0;

    public CyclePasswordFragment() {
    }

    /**
     * The lock travels as a Serializable under EXTRA_LOCK and is read back in onCreate.
     */
    public static CyclePasswordFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        CyclePasswordFragment fragment = new CyclePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no or empty arguments both lock and user stay null.
        if (args != null && !args.isEmpty()) {
            lock = (Lock) args.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view is detached from its old parent first, because a view can have only one
        // parent when it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // initViews runs only on the first inflate, so listeners are attached once and
            // weekdayBits is not reset.
            rootView = inflater.inflate(R.layout.fragment_cycle_password, container, false);
            initViews();
        }

        return rootView;
    }

    private void initViews() {
        userEditText = ((EditText) rootView.findViewById(R.id.et_user));
        passwordEditText = ((EditText) rootView.findViewById(R.id.et_password));

        mondayCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_mon));
        tuesdayCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_tue));
        wednesdayCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_wed));
        thursdayCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_thu));
        fridayCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_fri));
        saturdayCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_sat));
        sundayCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_sun));

        mondayCheckBox.setOnCheckedChangeListener(weekdayCheckListener);
        tuesdayCheckBox.setOnCheckedChangeListener(weekdayCheckListener);
        wednesdayCheckBox.setOnCheckedChangeListener(weekdayCheckListener);
        thursdayCheckBox.setOnCheckedChangeListener(weekdayCheckListener);
        fridayCheckBox.setOnCheckedChangeListener(weekdayCheckListener);
        saturdayCheckBox.setOnCheckedChangeListener(weekdayCheckListener);
        sundayCheckBox.setOnCheckedChangeListener(weekdayCheckListener);

        View introductionLayout = rootView.findViewById(R.id.rl_push_type);
        // The push-type section is shown only for locks whose getModels is nonzero; with no lock
        // it is hidden.
        if (lock != null && lock.getModels() != 0) {
            introductionLayout.setVisibility(View.VISIBLE);
        } else {
            introductionLayout.setVisibility(View.GONE);
        }
        noticeCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_notice));
        // Notice and alarm share the weekday listener, which gives them their own cases and never
        // touches weekdayBits for them.
        noticeCheckBox.setOnCheckedChangeListener(weekdayCheckListener);
        alarmCheckBox = ((CheckBox) rootView.findViewById(R.id.cbox_alarm));
        alarmCheckBox.setOnCheckedChangeListener(weekdayCheckListener);

        startTimeView = ((TextView) rootView.findViewById(R.id.tv_start_time));
        endTimeView = ((TextView) rootView.findViewById(R.id.tv_end_time));
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        alarmInstructionsView = ((TextView) rootView.findViewById(R.id.tv_alarm_instructions));
        alarmInstructionsView.setOnClickListener(this);

        addButton = ((Button) rootView.findViewById(R.id.btn_add));
        addButton.setOnClickListener(this);
    }

    CompoundButton.OnCheckedChangeListener weekdayCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int resID = buttonView.getId();
            if (isChecked) {
                // Checking a box adds its value, e.g. checking Tue on top of Mon gives 32+16 = 48.
                switch (resID) {
                    case R.id.cbox_sat:
                        weekdayBits += 1;
                        break;
                    case R.id.cbox_fri:
                        weekdayBits += 2;
                        break;
                    case R.id.cbox_thu:
                        weekdayBits += 4;
                        break;
                    case R.id.cbox_wed:
                        weekdayBits += 8;
                        break;
                    case R.id.cbox_tue:
                        weekdayBits += 16;
                        break;
                    case R.id.cbox_mon:
                        weekdayBits += 32;
                        break;
                    case R.id.cbox_sun:
                        weekdayBits += 64;
                        break;
                    case R.id.cbox_notice:
                        // setChecked(false) fires this listener again synchronously, and the
                        // uncheck branch sets pushType to 0; assigning 1 afterwards overwrites
                        // that reset, so the order of these two lines matters.
                        alarmCheckBox.setChecked(false);
                        pushType = 1;
                        break;
                    case R.id.cbox_alarm:
                        // Same order as for notice: the nested uncheck of notice resets pushType
                        // before it is set to 2.
                        noticeCheckBox.setChecked(false);
                        pushType = 2;
                        break;
                }
            } else {
                // Unchecking subtracts the same value, e.g. 48 with Mon unchecked becomes 16.
                switch (resID) {
                    case R.id.cbox_sat:
                        weekdayBits -= 1;
                        break;
                    case R.id.cbox_fri:
                        weekdayBits -= 2;
                        break;
                    case R.id.cbox_thu:
                        weekdayBits -= 4;
                        break;
                    case R.id.cbox_wed:
                        weekdayBits -= 8;
                        break;
                    case R.id.cbox_tue:
                        weekdayBits -= 16;
                        break;
                    case R.id.cbox_mon:
                        weekdayBits -= 32;
                        break;
                    case R.id.cbox_sun:
                        weekdayBits -= 64;
                        break;
                    case R.id.cbox_notice:
                    // Unchecking either box clears the push type, including the uncheck caused by
                    // checking the other box.
                    case R.id.cbox_alarm:
                        pushType = 0;
                        break;
                }
            }
        }
    };

    private void registerDeviceCallback() {
        Logger2.info("蓝牙回调设置在CyclePasswordFragment");
        device = BaseApplication.getDevice();
        // Registers the fragment's reply handler on the shared device; each call adds the same
        // callback again.
        device.addCallback(deviceCallback);
    }

    @Override
    public void reloadData() {
        registerDeviceCallback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the lock and any record in progress so a recreated fragment can still send or
        // store it.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_PASSWORD", password);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments read in onCreate, because this runs
            // later in the lifecycle.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
            password = (Password) savedInstanceState.getSerializable("EXTRA_PASSWORD");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
            case R.id.tv_end_time: {
                // The clicked view is passed to the popup; addPassword later reads both times back
                // from these same TextViews.
                TimePopup timePopup = new TimePopup(getActivity());
                timePopup.show((TextView) v);
                break;
            }
            case R.id.tv_alarm_instructions: {
                showHoldingAlarmDialog();
                break;
            }
            case R.id.btn_add: {
                addPassword();
                break;
            }
        }
    }

    private void addPassword() {
        // Checks run in this order and each failure shows a message and returns before any record
        // is built.
        if (!BleUtils.isBluetoothEnabled()) {
            showMessage(R.string.please_turn_on_ble);
            return;
        }
        if (!LocationChecker.isLocationEnabled()) {
            showMessage(R.string.please_allow_gps_permission);
            return;
        }

        // Zero means no weekday box is checked.
        if (weekdayBits == 0) {
            showMessage(R.string.please_set_cycle_weekday);
            return;
        }

        String remark = userEditText.getText().toString().trim();
        String code = passwordEditText.getText().toString().trim();

        if (TextUtils.isEmpty(remark) || TextUtils.isEmpty(code)) {
            showMessage(R.string.toast_complete_info);
            return;
        }
        // Length is counted after trimming, so "12345" is rejected and "123456" passes.
        int codeLength = code.length();
        if (codeLength < 6 || codeLength > 12) {
            //密码长度必须是6～12位
            showMessage(R.string.pwd_length_6_12);
            return;
        }
        if (PasswordChecker.isTooSimple(code)) {
            showMessage(R.string.password_is_too_simple);
            return;
        }
        String startTime = startTimeView.getText().toString().trim();
        String endTime = endTimeView.getText().toString().trim();

        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showMessage(R.string.please_set_cycle_time);
            return;
        }

        // Times are compared as strings by character, which follows clock order for equal-width,
        // zero-padded values such as "08:00" < "17:30"; equal times are also rejected.
        if (startTime.compareTo(endTime) >= 0) {
            //开始时间应该比结束时间小
            showMessage(R.string.start_should_less_than_end);
            return;
        }

        // Remarks must be unique per user and lock in the local database.
        List<Password> passwords = DBHelper.getInstance().queryPasswordByRemark(
                UserSession.getUid(), lock.getSn(), remark
        );
        if (passwords != null && !passwords.isEmpty()) {
            showMessage(R.string.pwd_remark_repeat);
            return;
        }

        // Type 2 and a remain count of 0 are fixed for this form; password_id is left unset until
        // the lock replies with one.
        password = new Password();
        password.setSn(lock.getSn());
        password.setRemark(remark);
        password.setUid(UserSession.getUid());
        password.setType(2);
        password.setCode(code);
        password.setWeekday(weekdayBits);
        password.setRemain_count(0);
        password.setStart_time(startTime);
        password.setEnd_time(endTime);
        password.setPush_type(pushType);
        password.setUpdated_at(DateUtils2.now());


        // When disconnected, WHAT_SEND_ERROR asks the device to sync the lock; a later cmd 2 reply
        // with status 1 then posts WHAT_SEND_ADD_PASSWORD, which sends the record kept in
        // `password`.
        if (device.isConnected()) {
            handler.sendEmptyMessage(WHAT_SEND_ADD_PASSWORD);
        } else {
            handler.sendEmptyMessage(WHAT_SEND_ERROR);
        }
    }

    private void uploadPassword(Password password) {
        String params = buildPasswordJson(password);
        // Runs after the record is already in the local database, so an error or timeout here
        // shows add_fail while the local row stays.
        HttpClient.post("/lock/password", UserSession.getToken(), params, new HttpCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleResponse((ApiResponse) o);
            }

            @Override
            public void onError() {
                Logger2.warn("上传周期密码失败");
                showMessage(R.string.add_fail);
            }

            @Override
            public void onTimeout() {
                Logger2.warn("上传周期密码超时");
                showMessage(R.string.add_fail);
            }

            public void handleResponse(ApiResponse response) {
            }
        });
    }

    /**
     * Chooses the owner uid by the same rule as the BLE send: the session uid when the lock has no
     * user, the lock's uid for a user level below 2, otherwise the user's own uid. push_type is
     * sent as 1 for both notice and alarm and left out when it is 0. Returns an empty string if a
     * JSONException occurs.
     */
    private String buildPasswordJson(Password password) {
        JSONObject jsonObject = new JSONObject();
        User user = lock.getUser();
        String uid;
        if (user == null) {
            uid = UserSession.getUid();
        } else {
            if (user.getLevel() < 2) {
                uid = lock.getUid();
            } else {
                uid = user.getUid();
            }
        }

        try {
            jsonObject.put("sn", lock.getSn());
            jsonObject.put("uid", uid);
            // Read from the record after the lock reply has set it, so uploadPassword must not be
            // called before setPassword_id.
            jsonObject.put("password_id", password.getPassword_id());
            jsonObject.put("remark", password.getRemark());
            if (password.getPush_type() != 0) {
                jsonObject.put("push_type", 1);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Holds the fragment through a WeakReference and drops any message that arrives after the
     * fragment has been collected.
     */
    private class PasswordHandler extends Handler {
        private final WeakReference<CyclePasswordFragment> fragmentRef;

        public PasswordHandler(CyclePasswordFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CyclePasswordFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }

            switch (msg.what) {
                case WHAT_SEND_ERROR:
                    fragment.device.syncLock(fragment.lock);
                    break;
                // A set-time reply with a status other than 1 ends the wait and is reported as a
                // failure.
                case WHAT_SET_TIME_HANDLE_EVENT: {
                    dismissConnectingDialog();
                    BleSetTimeResponse response = (BleSetTimeResponse) msg.obj;
                    showMessage(R.string.set_time_fail);
                    break;
                }
                case WHAT_SEND_ADD_PASSWORD: {
                    showConnectingDialogWithMessage(R.string.ble_adding_pwd);

                    // The callback's timeout is started before the command goes out, so the wait
                    // is timed from the send.
                    if (fragment.deviceCallback != null) {
                        fragment.deviceCallback.startTimeout();
                    }

                    String code = fragment.password.getCode();
                    int type = fragment.password.getType();
                    int weekday = fragment.password.getWeekday();
                    String startTime = fragment.password.getStart_time();
                    String endTime = fragment.password.getEnd_time();
                    int pushType = fragment.password.getPush_type();
                    // With no lock, WHAT_ADD_FAIL is posted without a response object, which makes
                    // the failure case show the generic add_fail message.
                    if (lock == null) {
                        Logger2.warn("添加周期密码时,extra_lock = null");
                        sendEmptyMessage(WHAT_ADD_FAIL);
                        return;
                    }

                    User user = lock.getUser();
                    String uid;
                    if (user == null) {
                        Logger2.warn("添加周期密码时,user = null");
                        uid = UserSession.getUid();
                    } else {
                        // Level below 2 sends the lock's uid, otherwise the user's own uid,
                        // matching buildPasswordJson.
                        uid = user.getLevel() < 2 ? fragment.lock.getUid() : user.getUid();
                    }

                    BleSender.sendAddPassword(
                            1, uid, 0, code, type, weekday, 0, startTime, endTime, pushType
                    );
                    break;
                }
                case WHAT_ADD_SUCCESS: {
                    // The id assigned by the lock is stored on the record before it is saved or
                    // uploaded.
                    AddPasswordResponse response = (AddPasswordResponse) msg.obj;
                    if (response != null) {
                        int passwordID = response.getPasswordId();
                        fragment.password.setPassword_id(passwordID);

                        List<Password> passwords = DBHelper.getInstance().queryPasswords(
                                UserSession.getUid(), lock.getSn(), passwordID
                        );
                        // Any local row already holding this id is removed first, so the id maps
                        // to one row only.
                        if (passwords != null && !passwords.isEmpty()) {
                            //该密码已存在，删除旧的插入新的
                            DBHelper.getInstance().deletePassword(passwords.get(0));
                        }

                        DBHelper.getInstance().insertPassword(password);
                        EventBus.getDefault().post(new PasswordAddedEvent());

                        showMessage(R.string.toast_add_password_success);
                        Logger2.info("添加密码成功");

                        // Uploaded last, once the record carries the lock's id.
                        uploadPassword(fragment.password);
                    }
                    break;
                }
                case WHAT_ADD_FAIL: {
                    // A lock reply carries an error code whose text is shown; only a message
                    // without a reply falls through to the generic text.
                    AddPasswordResponse response = (AddPasswordResponse) msg.obj;
                    if (response != null) {
                        int errorCode = response.getErrorCode();
                        showToast(AddPasswordResponse.getErrorMessage(errorCode));
                        return;
                    }
                    Logger2.info("密码添加失败");
                    showMessage(R.string.add_fail);
                    break;
                }
            }
        }
    }

    /**
     * Handles only cmd 2 (set-time reply) and cmd 4 (add-password reply) and ignores every other
     * packet. Results are handed to the handler as messages rather than acted on here.
     */
    private BleCallback2 deviceCallback = new BleCallback2(this) {
        @Override
        public void onPacketReceived(BlePacket blePacket) {
            if (blePacket != null) {
                int cmd = blePacket.getCmd();
                int[] data = blePacket.getData();
                switch (cmd) {
                    // Status 1 on a successful set-time reply posts the add command; any other
                    // status is reported as a set-time failure.
                    case 2: {
                        BleSetTimeResponse response = new BleSetTimeResponse();
                        response.parse(data);
                        if (response.isSuccess()) {
                            int status = response.getStatus();
                            if (status == 1) {
                                //请求下发指令
                                handler.sendEmptyMessage(WHAT_SEND_ADD_PASSWORD);
                            } else {
                                handler.obtainMessage(WHAT_SET_TIME_HANDLE_EVENT, response).sendToTarget();
                            }
                        } else {
                            // A reply that does not parse as successful goes to onParseFailed and
                            // posts nothing.
                            onParseFailed();
                        }
                        break;
                    }
                    case 4: {
                        AddPasswordResponse response = new AddPasswordResponse();
                        response.parse(data);
                        if (response.isSuccess()) {
                            // Loading and the connecting dialog are closed before the result is
                            // posted, for both success and failure.
                            hideLoading();
                            CyclePasswordFragment.this.dismissConnectingDialog();

                            // Status 1 means the lock stored the password; any other status is
                            // passed on with its error code.
                            if (response.getStatus() == 1) {
                                //发送添加成功消息
                                handler.obtainMessage(WHAT_ADD_SUCCESS, response).sendToTarget();
                            } else {
                                handler.obtainMessage(WHAT_ADD_FAIL, response).sendToTarget();
                            }
                        } else {
                            onParseFailed();
                        }
                        break;
                    }
                }
            }
        }
    };
}
