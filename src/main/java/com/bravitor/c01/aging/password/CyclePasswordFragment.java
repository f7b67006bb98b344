/*
 * Collects a weekly recurring password (remark, code, weekdays, start and end time, push mode),
 * validates it, writes it to the lock over Bluetooth, then caches it locally and uploads it to the
 * server. savePassword builds the Password and posts message 0 (scan for the lock) or 10 (send
 * now) to MessageHandler. Replies come back as messages 12 (success), 13 (failure) or 5 (network
 * time failed), and each one opens PasswordResultActivity. On success the cached row for the
 * returned password id is replaced and the record is posted to /app/lock/password/add. The lock
 * must arrive under "EXTRA_LOCK" before onCreateView, because bindViews reads it.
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
import android.widget.Button;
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
import com.bravitor.customview.TimePickerDialog;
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

public class CyclePasswordFragment extends DialogBaseFragment implements View.OnClickListener {

    private TextView helpLink;
    private CheckBox dayCheck1;
    private CheckBox dayCheck2;
    private CheckBox dayCheck3;
    private CheckBox dayCheck4;
    private CheckBox dayCheck5;
    private CheckBox dayCheck6;
    private CheckBox dayCheck7;
    private EditText remarkEdit;
    private EditText codeEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private Button saveButton;
    /**
     * Application-wide BLE device, assigned only in registerDeviceCallback; savePassword calls
     * isConnected on it, so onReload must have run first.
     */
    private BleDevice device;

    /**
     * Inflated once and reused by onCreateView when the view is recreated.
     */
    private View rootView;
    /**
     * The record being added; savePassword builds it, messages 10 and 12 read it, and it is kept
     * in the saved instance state.
     */
    private Password password;
    private Lock lock;
    /**
     * 重复星期数值
     */
    int weekday = 0;
    /**
     * 是否推送到APP
     */
    CheckBox CheckBoxIsPushToApp;
    /**
     * 是否推送到网关
     */
    CheckBox CheckBoxIsPushToGateway;
    /**
     * One listener built with this fragment and attached to all nine checkboxes in bindViews.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new SettingsSwitchListener(this);
    private User user;
    /**
     * Set on the shared device by registerDeviceCallback; MessageHandler restarts its timer before
     * every scan or send.
     */
    private AbsBleCallback deviceCallback = new SettingsCommandCallback(this, this);

    /**
     * 推送方式0：不推送；1：推送到APP；2：推送到网关
     */
    int pushType = 0;

    /**
     * 注册蓝牙回调
     */
    private void registerDeviceCallback() {
        // Makes this fragment's callback the device's callback, so replies to commands sent from
        // here reach this fragment.
        Logger2.warn("蓝牙回调设置在CyclePasswordFragment");
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    /**
     * Finds the inputs, attaches listeners and decides from the lock which push options are shown;
     * it reads lock, so the arguments must already be loaded.
     */
    private void bindViews() {
        remarkEdit = rootView.findViewById(R.id.edit_nickname);
        codeEdit = rootView.findViewById(R.id.edit_password);
        //天的勾选框
        dayCheck1 = rootView.findViewById(R.id.check_1);
        dayCheck2 = rootView.findViewById(R.id.check_2);
        dayCheck3 = rootView.findViewById(R.id.check_3);
        dayCheck4 = rootView.findViewById(R.id.check_4);
        dayCheck5 = rootView.findViewById(R.id.check_5);
        dayCheck6 = rootView.findViewById(R.id.check_6);
        dayCheck7 = rootView.findViewById(R.id.check_7);
        //天的勾选事件
        dayCheck1.setOnCheckedChangeListener(checkListener);
        dayCheck2.setOnCheckedChangeListener(checkListener);
        dayCheck3.setOnCheckedChangeListener(checkListener);
        dayCheck4.setOnCheckedChangeListener(checkListener);
        dayCheck5.setOnCheckedChangeListener(checkListener);
        dayCheck6.setOnCheckedChangeListener(checkListener);
        dayCheck7.setOnCheckedChangeListener(checkListener);
        helpLink = rootView.findViewById(R.id.text_help);
        helpLink.setOnClickListener(this);
        View pushTypeView = rootView.findViewById(R.id.group_passwordpush);

        //是否推送到APP
        CheckBoxIsPushToApp = (CheckBox) rootView.findViewById(R.id.CheckBoxIsPushToApp);
        CheckBoxIsPushToApp.setOnCheckedChangeListener(checkListener);
        //是否推送到网关
        CheckBoxIsPushToGateway = (CheckBox) rootView.findViewById(R.id.CheckBoxIsPushToGateway);
        CheckBoxIsPushToGateway.setOnCheckedChangeListener(checkListener);

        // && binds tighter than ||, so the push area shows if any of gateway sn, ssid or cat sn is
        // non-empty; for example, a null gateway sn with ssid "x" still shows it.
        if (lock.getGateway_sn() != null && !"".equals(lock.getGateway_sn()) || !TextUtils.isEmpty(lock.getSsid()) || lock.getCat_sn() != null && lock.getCat_sn().length() > 0) {
            //如果有网关、WiFi或猫眼设备
            pushTypeView.setVisibility(View.VISIBLE);
            //显示区域分开处理
            if (UserSession.getCountryCode().equals("+86")) {
                // The gateway option and help link are shown only for country code "+86";
                // elsewhere both are GONE and only the app option can be chosen.
                CheckBoxIsPushToGateway.setVisibility(View.VISIBLE);
                helpLink.setVisibility(View.VISIBLE);
            } else {
                CheckBoxIsPushToGateway.setVisibility(View.GONE);
                helpLink.setVisibility(View.GONE);
            }
        } else {
            //否则不显示推送方式设置选择区域
            pushTypeView.setVisibility(View.GONE);
        }

        startTimeView = rootView.findViewById(R.id.text_start_time);
        endTimeView = rootView.findViewById(R.id.text_end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        saveButton = (Button) rootView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);
        // TU1 locks get a 10-character cap on the remark, because message 10 also sends the remark
        // to TU1 locks.
        if ("TU1".equals(lock.getModel())) {
            remarkEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10)//最大长度10
            });
        }
    }

    @Override
    public void onReload() {
        // This is the only place device is assigned, so the fragment cannot save until a reload
        // has happened.
        registerDeviceCallback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                savePassword();
                break;
            case R.id.text_start_time:
            case R.id.text_end_time:
                // Both time fields open the same picker, which is bound to the clicked TextView;
                // savePassword later reads the chosen time back from that view's text.
                TextView textView = (TextView) v;
                TimePickerDialog dialog = new TimePickerDialog(getActivity());
                dialog.showDialog(textView);
                break;
            case R.id.text_help:
                showAlertDialog();//显示帮助信息的窗口
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lock comes from newInstance's arguments; user is taken from it when present.
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so a reused rootView is detached from its old container
        // before it is returned again. bindViews runs only on the first inflation, so listeners
        // and visibility are set once.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_cycle_password, container,
                    false);
            bindViews();
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Uses the same key as the arguments, so onViewStateRestored can read the lock back the
        // same way.
        bundle.putSerializable("EXTRA_LOCK", lock);
        bundle.putSerializable("EXTRA_PASSWORD", password);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved lock replaces the one taken from the arguments. The password is restored so
            // that a later message can still read it.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
            password = (Password) savedInstanceState.getSerializable("EXTRA_PASSWORD");
        }
    }

    /**
     * Chooses the uid the same way as message 10: with no user, the session uid; with user level
     * below 2, the lock's uid; otherwise the user's uid. For example, level 1 gives lock.getUid().
     * If a JSONException occurs, "" is returned.
     */
    private String buildPasswordJson(Password password) {
        JSONObject obj = new JSONObject();
        String uid;
        User user = lock.getUser();
        if (user == null) {
            uid = UserSession.getUserId();
        } else {
            if (user.getLevel() < 2) {
                uid = lock.getUid();
            } else {
                uid = user.getUid();
            }
        }
        String json = "";
        try {
            obj.put("sn", lock.getSn());
            obj.put("uid", uid);
            obj.put("password_id", password.getPassword_id());
            obj.put("remark", password.getRemark());
            obj.put("push_type", password.getPush_type());
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each message id is one step of the add flow: 0 scans for the lock, 10 sends the password, 5
     * and 13 show failure results, and 12 stores and uploads a success. Other ids are ignored.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<CyclePasswordFragment> activityRef;

        public MessageHandler(CyclePasswordFragment activity) {
            activityRef = new WeakReference<CyclePasswordFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = new Bundle();
            CyclePasswordFragment activity = activityRef.get();
            // If the fragment has already been collected, the message is dropped.
            if (activity == null) return;
            switch (msg.what) {
                case 0:
                    // 连接蓝牙锁
                    if (deviceCallback != null) {
                        // Restarts the callback's timer so the scan is timed from this point.
                        deviceCallback.restartTimer();
                    }
                    activity.device.startScanForLock(activity.lock);
                    break;
                case 10:
                    // 已连接，发送周期密码
                    showLoadingDialogWithText(R.string.info_setting);
                    // 启动定时器
                    if (activity.deviceCallback != null) {
                        activity.deviceCallback.restartTimer();
                    }
                    // All values come from the Password that savePassword built just before
                    // posting message 10.
                    String code = activity.password.getCode();
                    int type = activity.password.getType();
                    int cycle = activity.password.getWeekday();
                    String startTime = activity.password.getStart_time();
                    String endTime = activity.password.getEnd_time();
                    int push_type = activity.password.getPush_type();//0不推送，1推送到APP，2推送到网关
                    // With no lock, message 13 is sent with no obj, which shows a failure with
                    // message id 0.
                    if (lock == null) {
                        //周期密码生成时用到了extra_lock，这里是空的
                        Logger2.error("when adding a periodic password,extra_lock = null");
                        this.sendEmptyMessage(13);
                    } else {
                        String uid;
                        //周期密码生成时用到了user，这里是空的
                        User user = lock.getUser();
                        if (user == null) {
                            Logger2.error("When adding a periodic password,user = null");
                            uid = UserSession.getUserId();
                        } else {

                            // Same uid rule as buildPasswordJson: level below 2 sends the lock's
                            // uid, otherwise the user's own uid.
                            if (user.getLevel() < 2) {
                                uid = activity.lock.getUid();
                            } else {
                                uid = user.getUid();
                            }
                        }
                        int keyId = 0;
                        // Only TU1 receives the remark as the last argument; other models get null
                        // there.
                        if ("TU1".equals(lock.getModel())) {
                            //TU1型号同时下发密码备注
                            BleCommands.setPassword(1, uid, keyId, code, type, cycle, 0, startTime, endTime, push_type, activity.password.getRemark());
                        } else {
                            BleCommands.setPassword(1, uid, keyId, code, type, cycle, 0, startTime, endTime, push_type, null);
                        }
                    }
                    break;
                case 5:
                    // 设置网络时间失败
                    dismissProgressDialog();
                    SetNetworkTimeCommand command5 = (SetNetworkTimeCommand) msg.obj;
                    // A failure to set network time shows failed_set_ntp with the same 1000 value
                    // that every result here uses.
                    bundle.putSerializable("ADD_RESULT", new PasswordResult(false, R.string.failed_set_ntp,
                            1000));
                    openActivity(PasswordResultActivity.class, bundle);
                    break;
                case 13:
                    // msg.obj is null when this message comes from message 10's missing-lock
                    // branch, so the generic result below is used.
                    SetPasswordCommand command = (SetPasswordCommand) msg.obj;
                    // 密码添加不成功的情况
                    if (command != null) {
                        // The lock's failure code is mapped to a message resource by
                        // SetPasswordCommand.getMessageResId.
                        int failure = command.getResult();
                        bundle.putSerializable("ADD_RESULT", new PasswordResult(false,
                                SetPasswordCommand.getMessageResId(failure), 1000));
                        openActivity(PasswordResultActivity.class, bundle);
                    } else {
                        Logger2.warn("Password addition failed");
                        bundle.putSerializable("ADD_RESULT", new PasswordResult(false,
                                0, 1000));
                        openActivity(PasswordResultActivity.class, bundle);
                    }
                    break;
                case 12:
                    // 密码添加成功
                    command = (SetPasswordCommand) msg.obj;
                    if (command != null) {
                        // Only the first cached row matching this user, lock and returned id is
                        // deleted before the insert, so an id the lock reuses ends up pointing at
                        // the new record.
                        int password_id = command.getPasswordId();
                        activity.password.setPassword_id(password_id);
                        List<Password> cachedPasswordList = DBHelper.getInstance().queryPasswords(UserSession.getUserId(), lock.getSn(), password_id);
                        if (cachedPasswordList != null && !cachedPasswordList.isEmpty()) {
                            DBHelper.getInstance().deletePassword(cachedPasswordList.get(0));
                        }
                        DBHelper.getInstance().insertPassword(activity.password);
                        // Subscribers are told the list changed before the result screen opens and
                        // before the upload starts.
                        EventBus.getDefault().post(new PasswordChangedEvent());
                        bundle.putSerializable("ADD_RESULT", new PasswordResult(true, R.string.success_add_password,
                                1000));
                        openActivity(PasswordResultActivity.class, bundle);
                        Logger2.warn("Add password successfully");
                        // Uploads after setPassword_id, because buildPasswordJson sends
                        // password_id.
                        uploadPassword(activity.password);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传添加密码到服务器
     */
    private void uploadPassword(Password localPassword) {
        // Posted with the session token; the response goes to SettingsRequestCallback.
        String json = buildPasswordJson(localPassword);
        HttpClient.post("/app/lock/password/add", UserSession.getToken(), json, new SettingsRequestCallback(this, this));
    }

    /**
     * Checks run in this order: network, Bluetooth, location, weekday, remark and code, length,
     * pattern, times, duplicate remark. The first failure shows a toast and returns, except a
     * duplicate remark, which opens the result screen. Nothing is sent to the lock until every
     * check passes.
     */
    private void savePassword() {
        // 校验当前网络是否可用
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // 校验蓝牙是否可用
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.invalid_ble2);
            return;
        }
        // 校验位置服务是否可用
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_service_not_ready);
            return;
        }

        // Zero means no day is chosen; this class never changes weekday after setting it to 0, so
        // the current value comes from elsewhere.
        if (weekday == 0) {//weekday表示一周内的哪些天
            showToastById(R.string.periodic_not_chosen);
            return;
        }
        String remark = remarkEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // 校验备注和密码是否为空
        if (TextUtils.isEmpty(remark) || TextUtils.isEmpty(code)) {
            showToastById(R.string.generate_password);
            return;
        }
        // 校验密码的合法性
        int len = code.length();
        // Length must be 6 to 12 inclusive; "12345" is rejected and "123456" passes this check.
        if (len < 6 || len > 12) {
            showToastById(R.string.invalid_password);
            return;
        }
        if (PinPatternChecker.isSimplePattern(code)) {
            showToastById(R.string.invalid_password3);
            return;
        }
        String startTime = startTimeView.getText().toString().trim();
        String endTime = endTimeView.getText().toString().trim();
        // 校验有效时间的合法性
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showToastById(R.string.periodic_time_input);
            return;
        }
        // Times are compared as strings, so "08:00" before "18:30" passes, and an equal start and
        // end is rejected.
        if (startTime.compareTo(endTime) >= 0) {
            showToastById(R.string.error_period_time);
            return;
        }
        //检查是否和数据库里面的备注重复了
        List<Password> passwordList;
        // Looks for the same remark among this user's cached passwords for this lock.
        passwordList = DBHelper.getInstance().queryPasswordByRemark(UserSession.getUserId(), lock.getSn(), remark);
        if (passwordList != null && !passwordList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ADD_RESULT", new PasswordResult(false, R.string.failed_same_remark,
                    1000));
            openActivity(PasswordResultActivity.class, bundle);
            return;
        }

        password = new Password();//创建新密码对象
        password.setSn(lock.getSn());
        password.setRemark(remark);
        // The record's uid is always the session uid, even when the command to the lock carries
        // the lock's or user's uid.
        password.setUid(UserSession.getUserId());
        password.setType(2);//设置为周期密码
        password.setCode(code);
        password.setWeekday(weekday);
        password.setRemain_count(0);//周期密码：剩余次数这里设为0
        password.setStart_time(startTime);
        password.setEnd_time(endTime);
        password.setPush_type(pushType);//推送方式
        // Timestamped when the record is built, before the lock replies.
        password.setUpdated_at(DateUtils2.getCurrentDateTime());
        // If already connected, the scan is skipped and message 10 sends the password at once;
        // otherwise message 0 scans first.
        if (device.isConnected()) {
            handler.sendEmptyMessage(10);//已连接，把周期密码发送给门锁设备
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created with the fragment; handleMessage gets the fragment back through the weak reference
     * it holds.
     */
    final Handler handler = new MessageHandler(this);

    /**
     * Stores the lock under "EXTRA_LOCK", the key onCreate reads; Lock must be Serializable for
     * putSerializable.
     */
    public static CyclePasswordFragment newInstance(Lock lock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        CyclePasswordFragment fragment = new CyclePasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
