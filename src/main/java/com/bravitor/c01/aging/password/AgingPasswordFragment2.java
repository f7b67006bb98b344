/*
 * Collects a remark, a PIN code and a start/end time window for a time-limited lock password,
 * validates them, and writes the password to the lock over Bluetooth before saving it locally and
 * posting it to the server. The Lock comes from the fragment arguments or restored state, and
 * onReload binds the application-wide BleDevice to deviceCallback. submitPassword checks the
 * environment and inputs, fills the shared password field, then posts message 9 (already
 * connected) or 0 (scan first) to handler7. Handler message 9 sends the set-password command, and
 * replies arrive as message 12 (store, notify, upload) or 13 and 5 (show a failure screen). The
 * password field must be filled before message 9 or 12 runs, since both read it.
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

public class AgingPasswordFragment2 extends DialogBaseFragment implements View.OnClickListener {
    private EditText remarkInput;
    private EditText codeInput;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView tipView;
    CheckBox firstCheckBox;
    CheckBox secondCheckBox;

    private Lock lock;
    private User user;
    BleDevice device;
    /**
     * Built by submitPassword, read by handler cases 9 and 12, and kept across recreation through
     * onSaveInstanceState.
     */
    Password password;
    /**
     * Holds the fragment only weakly, so a message delivered after the fragment is collected is
     * dropped instead of touching a dead view.
     */
    PasswordHandler handler7 = new PasswordHandler(this);
    /**
     * Starts at 0 and is copied into each new Password when submitPassword runs, so its value at
     * submit time is what gets sent.
     */
    int pushType = 0;

    private View rootView;

    /**
     * 创建一个新的密码 fragment 实例.
     */
    public static AgingPasswordFragment2 newInstance(Lock lock) {
        Bundle bundle = new Bundle();
        // The "EXTRA_LOCK" key must match the one read in onCreate and saved and restored in the
        // state callbacks.
        bundle.putSerializable("EXTRA_LOCK", lock);
        AgingPasswordFragment2 passwordAddF = new AgingPasswordFragment2();
        passwordAddF.setArguments(bundle);
        return passwordAddF;
    }

    /**
     * Field initializers run before onCreateView, so the listener already exists when initViews
     * attaches it to both checkboxes.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CycleOptionListener(this);

    /**
     * Requires rootView to be inflated and lock to be non-null, since both are dereferenced
     * without checks.
     */
    private void initViews() {
        // 从xml文件中得到引用，并且给全局变量赋值
        remarkInput = (EditText) rootView.findViewById(R.id.aging_password_name);
        codeInput = (EditText) rootView.findViewById(R.id.aging_password_input);

        startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) rootView.findViewById(R.id.tv_end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        tipView = (TextView) rootView.findViewById(R.id.join_pwd_press_tip);
        tipView.setOnClickListener(this);

        View v = rootView.findViewById(R.id.remote_opened_passwords);
        firstCheckBox = (CheckBox) rootView.findViewById(R.id.first_opened_password);
        firstCheckBox.setOnCheckedChangeListener(checkedListener);
        secondCheckBox = (CheckBox) rootView.findViewById(R.id.second_opened_password);
        secondCheckBox.setOnCheckedChangeListener(checkedListener);

        //是否显示远程密码
        if ((lock.getGateway_sn() != null && !lock.getGateway_sn().isEmpty()) || !TextUtils.isEmpty(lock.getSsid()) || (lock.getCat_sn() != null && lock.getCat_sn().length() > 0)) {
            v.setVisibility(View.VISIBLE);

            //远程密码只有中国才有此功能
            if (UserSession.getCountryCode().equals("+86")) {
                secondCheckBox.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
            } else {
                secondCheckBox.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
            }
        } else {
            v.setVisibility(View.GONE);
        }

        View addBtn = rootView.findViewById(R.id.password_add_confirm);
        addBtn.setOnClickListener(this);

        String model = lock.getModel();
        // Only "TU1" locks limit the remark to 10 characters, matching handler case 9, which sends
        // the remark to the lock only for that model.
        if ("TU1".equals(model)) {
            remarkInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
    }

    @Override
    public void onReload() {
        // A reload re-fetches the shared device and reattaches this fragment's callback, which
        // submitPassword needs because it does nothing while device is null.
        initDevice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_add_confirm:
                submitPassword();
                break;
            case R.id.tv_start_time:
            case R.id.tv_end_time:
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(getActivity(), "");
                long maxTime;
                // With no user, no upper bound is set on the picker at all.
                if (user != null) {
                    String endTimeUser = user.getEnd_time();
                    if (endTimeUser != null) {
                        maxTime = DateUtils2.parseTimeMillis(endTimeUser, "yyyy-MM-dd HH:mm:ss");
                        // maxTime is in milliseconds, so dividing by 1000 compares it in seconds
                        // with the same bound used below; a user end time at or past that bound
                        // leaves the picker unbounded.
                        if (maxTime / 1000L < 4133951999L)
                            dateTimePickerDialog.setMaxDate(maxTime);
                    } else {
                        maxTime = 4133951999000L; // 2100-12-31 23:59:59
                        dateTimePickerDialog.setMaxDate(maxTime);
                    }
                }

                dateTimePickerDialog.showDialog((TextView) v);
                break;
            case R.id.join_pwd_press_tip:
                showAlertDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            lock = (Lock) args.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // 防止多次创建 view, 同时防止 view 的父对象有差异.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_add_aging_password, container, false);
        //第一次创建 view
        initViews();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving password as well as lock lets a recreated fragment finish handling a reply that
        // arrives after recreation.
        savedInstanceState.putSerializable("EXTRA_LOCK", lock);
        savedInstanceState.putSerializable("EXTRA_PASSWORD", password);
    }

    /**
     * 注意，先执行onViewCreated()，后执行onViewStateRestored()。此时不应该在onViewStateRestored()中调用 initViews()。
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored values replace whatever onCreate read from the arguments.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
            password = (Password) savedInstanceState.getSerializable("EXTRA_PASSWORD");
        }
    }

    /**
     * Returns an empty string if building the JSON throws, and that empty body is still posted by
     * addPassword.
     */
    private String buildPasswordJson(Password password) {
        JSONObject jo;
        String body = "";
        try {
            jo = new JSONObject();
            User user = lock.getUser();
            String uidTemp;
            // The uid follows the same rule as handler case 9: no user means the session uid, a
            // level below 2 means the lock's uid, otherwise the user's own uid; for example, a
            // level-1 user sends lock.getUid().
            if (user == null) {
                uidTemp = UserSession.getUid();
            } else if (user.getLevel() < 2) {
                uidTemp = lock.getUid();
            } else {
                uidTemp = user.getUid();
            }

            jo.put("sn", lock.getSn());
            jo.put("uid", uidTemp);
            jo.put("password_id", password.getPassword_id());
            jo.put("remark", password.getRemark());
            jo.put("push_type", password.getPush_type());
            body = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private void submitPassword() {
        // device stays null until onReload has run initDevice, and in that case the tap is ignored
        // with no message.
        if (device == null) {
            //理论上不可能为 null
            return;
        }

        // Each failed check shows one toast and stops, so only the first problem in this order is
        // reported.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }

        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_is_off_hint);
            return;
        }

        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_service_is_off);
            return;
        }

        String remark = remarkInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(remark) || TextUtils.isEmpty(code)) {
            showToastById(R.string.password_input_hint);
            return;
        }

        //首先检查密码
        boolean simplePattern = PinPatternChecker.isSimplePattern(code);
        if (simplePattern) {
            showToastById(R.string.simple_password_invalid);
            return;
        }
        int len = code.length();
        // Accepted lengths are 6 to 12 inclusive: a 5-character or 13-character code is rejected,
        // a 6-character one passes.
        if (len < 6 || len > 12) {
            showToastById(R.string.nine_digits_password_invalid);
            return;
        }
        //密码检查完毕

        String start = startTimeView.getText().toString().trim();
        String end = endTimeView.getText().toString().trim();
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            showToastById(R.string.time_set_incorrect);
            return;
        }

        // The times are compared as text, which matches time order only when both strings share a
        // fixed, most-significant-first format; equal start and end are also rejected.
        if (start.compareTo(end) >= 0) {
            showToastById(R.string.check_time_is_ok);
            return;
        }

        //检查备注是否重复
        List<Password> passwordArray = DBHelper.getInstance().queryPasswordByRemark(UserSession.getUid(), lock.getSn(), remark);
        if (passwordArray != null && !passwordArray.isEmpty()) {
            Bundle bundle = new Bundle();
            PasswordResult pr = new PasswordResult(false, R.string.same_remark_exists_tip, 1000);
            bundle.putSerializable("ADD_RESULT", pr);
            openActivity(PasswordResultActivity.class, bundle);
            return;
        }

        // password_id is left unset here and is filled in handler case 12 from the lock's reply.
        password = new Password();
        password.setSn(lock.getSn());
        password.setUid(UserSession.getUid());
        password.setRemark(remark);
        password.setCode(code);

        password.setRemain_count(0);
        password.setStart_time(start);
        password.setEnd_time(end);

        password.setType(0);
        password.setPush_type(pushType);
        password.setUpdated_at(DateUtils2.getCurrentDateTime());

        // A connected device goes straight to the send step (9); otherwise message 0 restarts the
        // timer and starts a scan for this lock.
        if (device.isConnected()) {
            handler7.sendEmptyMessage(9);
        } else {
            handler7.sendEmptyMessage(0);
        }
    }

    class PasswordHandler extends Handler {
        private final WeakReference<AgingPasswordFragment2> activityRef;

        public PasswordHandler(AgingPasswordFragment2 activity) {
            activityRef = new WeakReference<AgingPasswordFragment2>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = new Bundle();
            if (activityRef != null && activityRef.get() != null) {
                final AgingPasswordFragment2 passwordFragment = activityRef.get();
                // Messages 12 and 13 carry a SetPasswordCommand in msg.obj, and message 5 carries
                // a SetNetworkTimeCommand.
                switch (msg.what) {
                    case 0:
                        if (deviceCallback != null) {
                            deviceCallback.restartTimer();
                        }
                        passwordFragment.device.startScanForLock(passwordFragment.lock);
                        break;
                    case 5: {
                        // On a time-sync failure the progress dialog is closed and a failure
                        // result is shown without retrying.
                        dismissProgressDialog();
                        // 时间同步出错
                        SetNetworkTimeCommand cmd = (SetNetworkTimeCommand) msg.obj;
                        PasswordResult passwordResult = new PasswordResult(false, R.string.time_sync_error, 1000);
                        bundle.putSerializable("ADD_RESULT", passwordResult);
                        openActivity(PasswordResultActivity.class, bundle);
                        break;
                    }
                    case 9: {
                        showLoadingDialogWithText(R.string.add_password_add_hint);
                        if (deviceCallback != null) {
                            deviceCallback.restartTimer();
                        }
                        // A missing lock is routed to case 13 with no command object, which shows
                        // a failure with message id 0.
                        if (passwordFragment.lock == null) {
                            Logger2.error("Extra_lock = null when adding an aging password");
                            sendEmptyMessage(13);
                        } else {
                            User user = passwordFragment.lock.getUser();
                            String uidTemp;
                            if (user == null) {
                                Logger2.error("User = null when adding an aging password");
                                uidTemp = UserSession.getUid();
                            } else if (user.getLevel() < 2) {
                                uidTemp = passwordFragment.lock.getUid();
                            } else {
                                uidTemp = user.getUid();
                            }
                            // submitPassword always sets type to 0, so isLimit is 0 for passwords
                            // built there.
                            int isLimit = passwordFragment.password.getType();
                            int pushType = passwordFragment.password.getPush_type();
                            String model = lock.getModel();
                            // The two calls differ only in the last argument: TU1 locks receive
                            // the remark, other models receive null.
                            if ("TU1".equals(model)) {
                                BleCommands.setPassword(1, uidTemp, 0, passwordFragment.password.getCode(), isLimit, 0, 0,
                                        passwordFragment.password.getStart_time(), passwordFragment.password.getEnd_time(), pushType, passwordFragment.password.getRemark());
                            } else {
                                BleCommands.setPassword(1, uidTemp, 0, passwordFragment.password.getCode(), isLimit, 0, 0,
                                        passwordFragment.password.getStart_time(), passwordFragment.password.getEnd_time(), pushType, null);
                            }
                        }
                        break;
                    }
                    case 13: {
                        SetPasswordCommand spc = (SetPasswordCommand) msg.obj;
                        if (spc != null) {
                            int result = spc.getResult();
                            // The lock's result code is turned into a message resource by
                            // SetPasswordCommand.getMessageResId.
                            PasswordResult passwordResult = new PasswordResult(false, SetPasswordCommand.getMessageResId(result), 1000);
                            bundle.putSerializable("ADD_RESULT", passwordResult);
                            openActivity(PasswordResultActivity.class, bundle);
                        } else {
                            PasswordResult passwordResult = new PasswordResult(false, 0, 1000);
                            bundle.putSerializable("ADD_RESULT", passwordResult);
                            openActivity(PasswordResultActivity.class, bundle);
                        }
                        break;
                    }
                    case 12: {
                        SetPasswordCommand spc = (SetPasswordCommand) msg.obj;
                        if (spc != null) {
                            // The password id comes from the lock's reply and is set before the
                            // database insert and the server upload, so both use the same id.
                            int passwordId = spc.getResult4();
                            // 保存密码到本地
                            passwordFragment.password.setPassword_id(passwordId);

                            List<Password> passwordList = DBHelper.getInstance().queryPasswords(UserSession.getUid(), lock.getSn(), passwordId);
                            // Only the first local record with this id is deleted before the
                            // insert, so the new password takes over that slot in the local list.
                            if (passwordList != null && !passwordList.isEmpty()) {
                                //存在相同密码编号，直接删除，使用新添加的
                                DBHelper.getInstance().deletePassword(passwordList.get(0));
                            }
                            DBHelper.getInstance().insertPassword(passwordFragment.password);
                            // Posted after the insert so subscribers that reload the list see the
                            // new row.
                            EventBus.getDefault().post(new PasswordChangedEvent());

                            PasswordResult pr = new PasswordResult(true, R.string.add_password_success, 1000);
                            bundle.putSerializable("ADD_RESULT", pr);
                            openActivity(PasswordResultActivity.class, bundle);
                            Logger2.info("Add password successfully");
                            // The server upload starts only after the local save and the success
                            // screen.
                            addPassword(passwordFragment.password);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Posts the JSON from buildPasswordJson with the session token, and PasswordAddCallback
     * receives the response.
     */
    private void addPassword(Password password) {
        String json = buildPasswordJson(password);
        String path = "/app/lock/password/add";
        HttpClient.post(path, UserSession.getToken(), json, new PasswordAddCallback(this, this));
    }


    /**
     * Created with the fragment but attached to the device only when initDevice runs.
     */
    AbsBleCallback deviceCallback = new PeriodicDeviceCallback(this, this);

    private void initDevice() {
        Logger2.info("Bluetooth callback settings in AgingPasswordFragment");
        // The device is the application-wide instance, so setting the callback points its
        // Bluetooth events at this fragment's deviceCallback.
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }
}
