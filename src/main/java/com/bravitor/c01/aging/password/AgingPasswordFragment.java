/*
 * Collects a remark, a code, an optional validity range and a push target, writes them to a lock
 * over BLE, then stores the password locally and uploads it. submitPassword validates the input
 * and builds the pending Password. It then posts message 0 (restart the timer and scan for the
 * lock) or message 9 (already connected, send the command) to ResultHandler. AddPasswordCallback
 * turns the lock's replies into messages 5, 9, 12 or 13. On 12 the handler replaces any local row
 * with the same password id, posts a PasswordChangedEvent, opens the result screen and uploads.
 * The lock comes from the arguments and must be set before the view is built.
 */
package com.bravitor.c01.aging.password;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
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
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.customview.DateTimePickerDialog;
import com.bravitor.c01.event.PasswordChangedEvent;
import com.bravitor.c01.pulllist.DialogBaseFragment;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.PasswordResult;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.PasswordResultActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.util.PinPatternChecker;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AgingPasswordFragment extends DialogBaseFragment implements View.OnClickListener {

    private View rootView;
    private EditText remarkEdit;
    private EditText codeEdit;
    private TextView startTimeView;
    private TextView endTimeView;

    private TextView infoView;
    private Lock lock;
    private User user;

    private RadioGroup modeGroup;
    private TextView modelHintView;

    /**
     * Left package-visible so AgingModeListener can show or hide the range pickers.
     */
    View timeRangeView;

    /**
     * The application's shared BLE device, set by bindDevice from onReload. submitPassword does
     * nothing while it is null.
     */
    BleDevice device;

    /**
     * The pending password built by submitPassword. Handler cases 9 and 12 read it, and it is kept
     * in the saved instance state.
     */
    Password password;

    /**
     * Every BLE result reaches the UI through this handler; it reads the fragment through a weak
     * reference.
     */
    ResultHandler resultHandler = new ResultHandler(this);

    //0--永久 1--时间段
    int timeMode = 0;

    CheckBox firstCheckBox;
    CheckBox secondCheckBox;

    /**
     * 0 when neither push box is checked, 1 for check_to_app, 2 for check_to_cat, as kept by
     * ExclusiveCheckListener. It is copied into the Password on submit.
     */
    int pushType = 0;

    CompoundButton.OnCheckedChangeListener checkListener = new ExclusiveCheckListener(this);

    /**
     * Installed on the device by bindDevice. The same object also cancels its own timer in
     * release.
     */
    AbsBleCallback commandCallback = new AddPasswordCallback(this, this);

    private void submitPassword() {

        // Until bindDevice has run, a tap on commit does nothing at all.
        if (device == null) {
            return;
        }

        // The checks run in order: network, Bluetooth, location, then the input fields. The first
        // one that fails shows its toast and ends the submit.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }

        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.all_ble_closed);
            return;
        }

        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.all_location_unavailable);
            return;
        }

        String remark = remarkEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(remark) || TextUtils.isEmpty(code)) {
            showToastById(R.string.add_password_empty_tip);
            return;
        }

        // The pattern check runs before the length check, so a short simple code gets the "too
        // simple" message.
        if (PinPatternChecker.isSimplePattern(code)) {
            showToastById(R.string.all_info_pwd_too_simple);
            return;
        }

        int pwdLength = code.length();
        // The accepted range is 6 to 12 characters inclusive; a 5-character code is rejected and a
        // 6-character one passes this check.
        if (pwdLength < 6 || pwdLength > 12) {
            showToastById(R.string.all_info_pwd_fault_length);
            return;
        }

        String startTime = null;
        String endTime = null;

        // Permanent mode does not use the pickers; it sends a fixed, very wide start and end
        // instead.
        if (timeMode == 0) {
            startTime = "1970-01-01 08:00:00";
            endTime = "2100-12-31 23:59:59";
        } else {
            //时间段
            startTime = startTimeView.getText().toString().trim();
            endTime = endTimeView.getText().toString().trim();

            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                showToastById(R.string.add_password_time_empty_tip);
                return;
            }
            // The times are compared as strings, which matches time order only for a zero-padded
            // form like the defaults above. Equal times are rejected as well as reversed ones.
            if (startTime.compareTo(endTime) >= 0) {
                showToastById(R.string.all_info_time_error);
                return;
            }
        }

        // If this user already has a password with the same remark on this lock, the result screen
        // opens with a failure and nothing is sent to the lock.
        List<Password> passwords = DBHelper.getInstance().queryPasswordByRemark(UserSession.getUserId(),
                lock.getSn(), remark);

        if (passwords != null && !passwords.isEmpty()) {
            Bundle bundle = new Bundle();
            PasswordResult passwordResult = new PasswordResult(false, R.string.password_remark_exist, 1000);
            bundle.putSerializable("ADD_RESULT", passwordResult);
            openActivity(PasswordResultActivity.class, bundle);
            return;
        }

        // password_id is left unset here; handler case 12 fills it from the lock's reply.
        password = new Password();
        password.setSn(lock.getSn());
        password.setUid(UserSession.getUserId());
        password.setRemark(remark);
        password.setCode(code);
        password.setRemain_count(0);
        password.setStart_time(startTime);
        password.setEnd_time(endTime);
        password.setType(0);
        password.setPush_type(pushType);

        String updatedAt = DateUtils2.getCurrentDateTime();
        password.setUpdated_at(updatedAt);

        // Connected goes straight to sending the command (9); otherwise message 0 scans for the
        // lock first.
        if (device.isConnected()) {
            resultHandler.sendEmptyMessage(9);
        } else {
            resultHandler.sendEmptyMessage(0);
        }


    }

    /**
     * From here on, BLE replies from the shared device reach this fragment's commandCallback.
     */
    private void bindDevice() {
        Logger2.warn("Bluetooth callback settings in AgingPasswordFragment");
        device = BaseApplication.getDevice();
        device.setCallback(commandCallback);
    }

    /**
     * Reads lock, so it relies on the lock set in onCreate from the arguments; onViewStateRestored
     * runs only after the view is built.
     */
    private void initViews() {
        remarkEdit = (EditText) rootView.findViewById(R.id.edit_remark);
        codeEdit = (EditText) rootView.findViewById(R.id.edit_code);

        startTimeView = (TextView) rootView.findViewById(R.id.text_from);
        endTimeView = (TextView) rootView.findViewById(R.id.text_to);

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        modeGroup = (RadioGroup) rootView.findViewById(R.id.radios);
        modelHintView = (TextView) rootView.findViewById(R.id.user_hint);

        // For these four models the mode radios are hidden, so timeMode stays 0 and every password
        // added is permanent.
        if ("C32".equals(lock.getModel()) || "C30".equals(lock.getModel())
                || "TU1".equals(lock.getModel()) || "E20".equals(lock.getModel())) {
            modelHintView.setText(R.string.accredit_model_hint2);
            modeGroup.setVisibility(View.GONE);
        }

        modeGroup.setOnCheckedChangeListener(new AgingModeListener(this));

        timeRangeView = rootView.findViewById(R.id.layout_time_range);
        // Starts hidden to match the default timeMode of 0.
        timeRangeView.setVisibility(View.GONE);

        infoView = (TextView) rootView.findViewById(R.id.hint_how_to_gain_push);
        infoView.setOnClickListener(this);

        View pushView = rootView.findViewById(R.id.radios_push);
        firstCheckBox = (CheckBox) rootView.findViewById(R.id.check_to_app);
        firstCheckBox.setOnCheckedChangeListener(checkListener);
        secondCheckBox = (CheckBox) rootView.findViewById(R.id.check_to_cat);
        secondCheckBox.setOnCheckedChangeListener(checkListener);

        // Push options appear only when the lock has a gateway serial, an SSID or a cat serial.
        // Since && binds tighter than ||, the gateway test means non-null and non-empty.
        if (lock.getGateway_sn() != null && !"".equals(lock.getGateway_sn())
                || !TextUtils.isEmpty(lock.getSsid())
                || (lock.getCat_sn() != null && lock.getCat_sn().length() > 0)) {
            pushView.setVisibility(View.VISIBLE);

            // The second push box and its info link show only for the "+86" country code;
            // otherwise only check_to_app is offered.
            if (UserSession.getCountryCode().equals("+86")) {
                secondCheckBox.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.VISIBLE);
            } else {
                secondCheckBox.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
            }
        } else {
            pushView.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);

        // TU1 is the only model that sends the remark to the lock (see handler case 9), so its
        // remark is capped at 10 characters.
        if ("TU1".equals(lock.getModel())) {
            remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

    }

    @Override
    public void onReload() {
        bindDevice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                submitPassword();
                break;
            case R.id.hint_how_to_gain_push:
                showInfo();
                break;
            case R.id.text_from:
            case R.id.text_to:
                // Both time fields open the same picker, which is handed the TextView that was
                // clicked.
                DateTimePickerDialog datePickerDialog = new DateTimePickerDialog(getActivity(), "");
                // With no user, the picker gets no maximum date. Otherwise the user's end time
                // becomes the maximum if it falls before the fixed cap, and a null end time sets
                // the cap itself. 4133951999 seconds and 4133951999000 ms are the same instant, so
                // an end time at or past the cap leaves no maximum.
                if (user != null) {
                    String end_time = user.getEnd_time();
                    if (end_time != null) {
                        long endMillis = DateUtils2.parseTimeMillis(end_time, "yyyy-MM-dd HH:mm:ss");

                        if (endMillis / 1000 < 4133951999L) {
                            datePickerDialog.setMaxDate(endMillis);
                        }
                    } else {
                        datePickerDialog.setMaxDate(4133951999000L);
                    }
                }
                datePickerDialog.showDialog((TextView) v);
                break;
        }
    }

    /**
     * Message codes: 0 scans for the lock, 5 reports a network-time failure, 9 sends the password,
     * 12 records success and 13 shows a failure.
     */
    class ResultHandler extends Handler {

        private final WeakReference<AgingPasswordFragment> fragmentRef;

        public ResultHandler(AgingPasswordFragment addPasswordFragment) {
            fragmentRef = new WeakReference<AgingPasswordFragment>(addPasswordFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Bundle bundle = new Bundle();
            // Once the fragment has been collected, the message is dropped.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            AgingPasswordFragment fragment = fragmentRef.get();

            switch (msg.what) {
                case 0:
                    // The timer is restarted before scanning so that its timeout also covers the
                    // scan.
                    if (commandCallback != null) {
                        commandCallback.restartTimer();
                    }
                    fragment.device.startScanForLock(fragment.lock);
                    break;
                case 5:
                    //设置网络时间失败
                    dismissLoading();
                    final SetNetworkTimeCommand setNetworkTimeCommand = (SetNetworkTimeCommand) msg.obj;
                    PasswordResult passwordResult = new PasswordResult(false, R.string.all_set_network_time_fail, 1000);
                    bundle.putSerializable("ADD_RESULT", passwordResult);
                    openActivity(PasswordResultActivity.class, bundle);
                    break;
                case 9:
                    //已经连接设备
                    showLoadingDialogWithText(R.string.all_please_wait2);
                    if (commandCallback != null) {
                        commandCallback.restartTimer();
                    }

                    // A missing lock posts 13 with no object, which the case below shows as a
                    // generic failure.
                    if(fragment.lock == null) {
                        Logger2.error("Extra_lock = null when adding an aging password");
                        sendEmptyMessage(13);
                    } else {
                        User user = fragment.lock.getUser();
                        String uid = null;

                        if(user == null) {
                            Logger2.error("User = null when adding an aging password");
                            uid = UserSession.getUserId();
                        } else {
                            // Below level 2, the lock owner's uid is used; otherwise the user's
                            // own uid, and with no user, the session's id. buildPasswordJson
                            // repeats this rule, so the uploaded uid matches the one sent to the
                            // lock.
                            if (user.getLevel() < 2) {
                                uid = fragment.lock.getUid();
                            } else {
                                uid = user.getUid();
                            }
                        }

                        int type = fragment.password.getType();
                        int pushType  =fragment.password.getPush_type();
                        // Only TU1 receives the remark in the command; other models get null.
                        if ("TU1".equals(lock.getModel())) {
                            BleCommands.setPassword(1, uid,
                                    0, fragment.password.getCode(),
                                    type, 0, 0, fragment.password.getStart_time(),
                                    fragment.password.getEnd_time(), pushType, fragment.password.getRemark());
                        } else {
                            BleCommands.setPassword(1, uid,
                                    0, fragment.password.getCode(),
                                    type, 0, 0, fragment.password.getStart_time(),
                                    fragment.password.getEnd_time(), pushType, null);
                        }
                    }
                    break;
                case 12:
                    //添加密码成功
                    final SetPasswordCommand setPasswordCommand = (SetPasswordCommand) msg.obj;
                    if (setPasswordCommand != null) {
                        // result4 carries the id the lock assigned. Any local row for this user,
                        // lock and id is deleted first so the insert leaves one row per id.
                        int passwordId = setPasswordCommand.getResult4();
                        fragment.password.setPassword_id(passwordId);
                        List<Password> passwords = DBHelper.getInstance().queryPasswords(UserSession.getUserId(), lock.getSn(), passwordId);
                        if (passwords != null && !passwords.isEmpty()) {
                            Password oldPassword = passwords.get(0);
                            DBHelper.getInstance().deletePassword(oldPassword);
                        }
                        DBHelper.getInstance().insertPassword(fragment.password);

                        EventBus.getDefault().post(new PasswordChangedEvent());

                        PasswordResult result = new PasswordResult(true, R.string.all_success_tip, 1000);
                        bundle.putSerializable("ADD_RESULT", result);
                        openActivity(PasswordResultActivity.class, bundle);

                        Logger2.warn("Add password successfully");
                        // The upload starts after the result screen is opened, and its outcome
                        // does not change the local row.
                        uploadPassword(fragment.password);
                    }
                    break;
                case 13:
                    //添加密码失败
                    final SetPasswordCommand passwordCommand = (SetPasswordCommand) msg.obj;
                    // A null object comes from the missing-lock path in case 9 and shows message
                    // id 0. Otherwise the lock's result code picks the message through
                    // getMessageResId.
                    if (passwordCommand != null) {
                        int resultValue = passwordCommand.getResult();
                        PasswordResult result = new PasswordResult(false, SetPasswordCommand.getMessageResId(resultValue), 1000);
                        bundle.putSerializable("ADD_RESULT", result);
                        openActivity(PasswordResultActivity.class, bundle);
                    } else {
                        PasswordResult result = new PasswordResult(false, 0, 1000);
                        bundle.putSerializable("ADD_RESULT", result);
                        openActivity(PasswordResultActivity.class, bundle);
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached rootView is detached from its old parent and reused, so initViews runs only
        // once and text already entered is kept.
        if (rootView != null) {
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            if (parentView != null) {
                parentView.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_aging_password, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending password is saved with the lock so handler cases 9 and 12 still have it
        // after the fragment is recreated.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_PASSWORD", password);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so this restore replaces lock, user and password only after
        // initViews has used the lock from the arguments.
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
            password = (Password) savedInstanceState.getSerializable("EXTRA_PASSWORD");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }

    }

    /**
     * The lock goes in as a serializable argument, which onCreate reads back.
     */
    public static AgingPasswordFragment newInstance(Lock aLock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", aLock);
        AgingPasswordFragment fragment = new AgingPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the upload body with sn, uid, password_id, remark and push_type. A JSONException
     * yields an empty string, which is still posted.
     */
    private String buildPasswordJson(Password aPassword) {
        JSONObject jsonObject = new JSONObject();

        String tUid = null;
        User tUser = lock.getUser();
        if (tUser == null) {
            tUid = UserSession.getUserId();
        } else {
            if (tUser.getLevel() < 2) {
                tUid = lock.getUid();
            } else {
                tUid = tUser.getUid();
            }
        }

        String json = "";
        try {
            jsonObject.put("sn", lock.getSn());
            jsonObject.put("uid", tUid);
            jsonObject.put("password_id", aPassword.getPassword_id());
            jsonObject.put("remark", aPassword.getRemark());
            jsonObject.put("push_type", aPassword.getPush_type());

            json = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Posts with the session token; the response goes to AddPasswordRequestCallback.
     */
    private void uploadPassword(Password aPassword) {
        String data = buildPasswordJson(aPassword);
        String accessToken = UserSession.getToken();
        HttpClient.post("/app/lock/password/add", accessToken, data, new AddPasswordRequestCallback(this, this));
    }
}
