/*
 * Collects a count-limited lock password (remark, code, use count from 1 to 255 and a push type),
 * writes it to the lock over Bluetooth, and on the lock's success reply stores it locally, posts
 * an event and uploads its id and remark to the server. submitPassword validates the input, builds
 * the shared password field and posts either an add or a connect message to handler7.
 * deviceCallback turns lock replies into further handler7 messages: a command-2 reply with result
 * 1 triggers the add, and a command-4 reply carries success or failure. The device field is
 * assigned only in reloadData, so reloadData has to run before the add button is used.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.c.a.AddPasswordResponse;
import com.bravitor.c01.c.a.BleSetTimeResponse;
import com.bravitor.c01.c.a.BlePacket;
import com.bravitor.c01.c.BleCallback2;
import com.bravitor.c01.c.BleDevice;
import com.bravitor.c01.c.BleSender;
import com.bravitor.c01.c.BleUtils;
import com.bravitor.c01.customview.DateTimePickerDialog;
import com.bravitor.c01.e.PasswordAddedEvent;
import com.bravitor.c01.f.ApiResponse;
import com.bravitor.c01.f.HttpCallback;
import com.bravitor.c01.f.HttpClient;
import com.bravitor.c01.g.UserSession;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.i.LocationChecker;
import com.bravitor.c01.i.Logger;
import com.bravitor.c01.i.PasswordChecker;
import com.bravitor.c01.i.TimeUtils;
import com.bravitor.c01.ui.fragment.BaseTypeFragment;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the count arrows, the time fields, the alarm help text and the add button all go
 * through the single onClick below.
 */
public class TimesPasswordFragment extends BaseTypeFragment implements View.OnClickListener{

    private View rootView;
    private EditText etUser;
    private EditText etPassword;
    private EditText etCount;
    private ImageView ivIncrease;
    private ImageView ivDecrease;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvAlarmInstructions;
    private CheckBox cboxNotice, cboxAlarm;

    private BleDevice device;
    private User user;
    private Lock lock;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the fragment, and callback results posted to it are handled there.
     */
    private FragmentHandler handler7 = new FragmentHandler(this);

    /**推送类型*/
    private int pushType = 0;

    /**
     * The password being added. submitPassword sets it, the handler reads it when sending and
     * storing, and it is kept across instance-state saves.
     */
    Password password;

    /**
     * 创建指定锁的fragment
     */
    public static TimesPasswordFragment newInstance(Lock lock) {

        // The lock travels as a Serializable under EXTRA_LOCK, the same key onCreate and the saved
        // state use.
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        TimesPasswordFragment fragment = new TimesPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, lock and user stay null, and initViews then hides the push-type row.
        if(args!=null && !args.isEmpty()) {
            lock = (Lock) args.getSerializable("EXTRA_LOCK");
            if(lock!=null){
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept across view recreation. It is detached from its old parent
        // because a view can have only one parent, and initViews runs only on the first inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_times_password, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {

        etUser = (EditText) rootView.findViewById(R.id.et_user);
        etPassword = (EditText) rootView.findViewById(R.id.et_password);
        etCount = (EditText) rootView.findViewById(R.id.et_count);
        ivIncrease = (ImageView) rootView.findViewById(R.id.iv_increase);
        ivDecrease = (ImageView) rootView.findViewById(R.id.iv_decrease);
        ivIncrease.setOnClickListener(this);
        ivDecrease.setOnClickListener(this);

        tvStartTime = (TextView) rootView.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) rootView.findViewById(R.id.tv_end_time);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);

        tvAlarmInstructions = (TextView) rootView.findViewById(R.id.tv_alarm_instructions);
        tvAlarmInstructions.setOnClickListener(this);
        View pushTypeLayout = rootView.findViewById(R.id.rl_push_type);
        // The push-type choice is shown only for locks whose model value is non-zero.
        if(lock==null || lock.getModels()==0){
            pushTypeLayout.setVisibility(View.GONE);
        }else {
            pushTypeLayout.setVisibility(View.VISIBLE);
        }

        cboxNotice = (CheckBox) rootView.findViewById(R.id.cbox_notice);
        cboxNotice.setOnCheckedChangeListener(checkedListener);
        cboxAlarm = (CheckBox) rootView.findViewById(R.id.cbox_alarm);
        cboxAlarm.setOnCheckedChangeListener(checkedListener);

        rootView.findViewById(R.id.btn_add).setOnClickListener(this);

    }

    private void initBleCallback(){
        Logger.debug("蓝牙回调设置在TimesPasswordFragment");
        // The device is shared through the application, so setting the callback here replaces
        // whichever callback was registered before.
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    @Override
    public void reloadData() {

        initBleCallback();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_add:
                submitPassword();
                break;

            // Decreasing wraps around: an empty field becomes 1, 1 becomes 255 (c is 0, which is
            // below 1) and 5 becomes 4.
            case R.id.iv_decrease: {
                String count = etCount.getText().toString().trim();
                if (TextUtils.isEmpty(count)) {
                    etCount.setText("1");
                } else {
                    int c = Integer.valueOf(count);
                    c = c - 1;
                    if (c < 1) {
                        etCount.setText("255");
                    } else {
                        etCount.setText(c + "");
                    }
                    // Setting the text puts the cursor at the start, so it is moved to the end.
                    etCount.setSelection(etCount.getText().length());
                }
            }
                break;

            // Increasing wraps the other way: an empty field becomes 255, 255 becomes 1 (c is 256)
            // and 7 becomes 8.
            case R.id.iv_increase: {
                String count = etCount.getText().toString().trim();
                if (TextUtils.isEmpty(count)) {
                    etCount.setText("255");
                } else {
                    int c = Integer.valueOf(count);
                    c = c + 1;
                    if (c > 255) {
                        etCount.setText("1");
                    } else {
                        etCount.setText(c + "");
                    }
                    etCount.setSelection(etCount.getText().length());
                }
            }
                break;

            case R.id.tv_alarm_instructions: {
                showHoldingAlarmDialog();
            }
            break;

            case R.id.tv_start_time:
            case R.id.tv_end_time:{
                DateTimePickerDialog dateChooseDialog = new DateTimePickerDialog(getActivity(), "");
                if(user!=null){
                    long endTime = TimeUtils.parseToMillis(user.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                    // The picker's upper bound is the user's end time, applied only when that time
                    // in seconds is below 4133951999. A later or equal end time leaves the picker
                    // unbounded.
                    if (endTime / 1000L < 4133951999L) {
                        dateChooseDialog.setMaxTime(endTime);
                    }
                }
                // Start and end share one branch because the dialog writes its result into
                // whichever text view was clicked.
                dateChooseDialog.show((TextView) v);
            }
                break;

            default:break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The lock and the in-progress password are saved so onViewStateRestored can bring them
        // back after the fragment is recreated.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_PASSWORD", password);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null){
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if(lock!=null){
                // The user is derived from the restored lock again, as in onCreate, because it is
                // not saved on its own.
                user = lock.getUser();
            }
            password = (Password) savedInstanceState.getSerializable("EXTRA_PASSWORD");
        }
    }

    private void submitPassword() {
        // The checks stop at the first failure in this order: Bluetooth on, location permission,
        // both fields filled, length 6 to 12, not too simple, count present and within range,
        // remark unique.
        if(!BleUtils.isBluetoothEnabled()){
            showMessage(R.string.please_turn_on_ble);
            return;
        }else if(!LocationChecker.hasLocationPermission()){
            showMessage(R.string.please_allow_gps_permission);
            return;
        }

        String remark = etUser.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();

        if(TextUtils.isEmpty(remark) || TextUtils.isEmpty(pwd)){
            showMessage(R.string.toast_complete_info);
            return;
        }else {
            // Length is counted after trimming, so "  12345 " has length 5 and is rejected.
            int pwdLength = pwd.length();
            if(pwdLength<6 || pwdLength>12){
                showMessage(R.string.pwd_length_6_12);
                return;
            }else {
                if(PasswordChecker.isTooSimple(pwd)){
                    showMessage(R.string.password_is_too_simple);
                    return;
                }
            }
        }

        String count = etCount.getText().toString().trim();
        if(TextUtils.isEmpty(count)){
            showMessage(R.string.please_set_count);
            return;
        }
        int intCount = Integer.valueOf(count);
        // For example, "0" and "256" are both rejected here, while "255" passes.
        if(!(intCount>0 && intCount<=255)){
            showMessage(R.string.count_between_1_and_255);
            return;
        }

        //首先本地查询，看备注是否重复
        List<Password> list = DBHelper.getInstance().queryPasswordByRemark(UserSession.getUid(), lock.getSn(), remark);
        if(list!=null && !list.isEmpty()){
            showMessage(R.string.pwd_remark_repeat);
            return;
        }

        password = new Password();
        password.setUid(UserSession.getUid());
        password.setSn(lock.getSn());
        password.setRemark(remark);
        password.setCode(pwd);
        password.setRemain_count(Integer.valueOf(count));
        /**
         * 限次密码没有开始和结束日期，默认为最早的开始时间和最大的结束时间
         */
        String startTime = "1970-01-01 08:00:00";
        String endTime = "2100-12-31 23:59:59";
        password.setStart_time(startTime);
        password.setEnd_time(endTime);
        // Type 1 is later passed to the lock as the cycle type in BleSender.addPassword.
        password.setType(1);
        // The push type is captured now, so changing the checkboxes after submitting does not
        // change what is sent.
        password.setPush_type(pushType);
        password.setUpdated_at(TimeUtils.getCurrentTime());
        // When not connected, only a connect is requested here. The add is then sent from
        // deviceCallback once a command-2 reply with result 1 arrives.
        if(device.isConnected()){
            handler7.sendEmptyMessage(FragmentHandler.WHAT_ADD_PASSWORD_1);
        }else{
            handler7.sendEmptyMessage(FragmentHandler.WHAT_CONNECT_DEVICE_2);
        }
    }

    private void uploadPassword(Password password) {
        String jsonString = buildPasswordJson(password);
        // The callbacks below do nothing with the server result, so the local record stays
        // whatever the upload outcome.
        HttpClient.post("/lock/password", UserSession.getToken(), jsonString, new HttpCallback(this) {
            @Override
            public void onSuccess(Object data) {
                onResponse((ApiResponse) data);
            }

            public void onResponse(ApiResponse response) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * The uid is chosen by the same rule the handler uses for the Bluetooth add: the session uid
     * when the lock has no user, the lock's uid for a user level below 2, and otherwise the user's
     * own uid. Only the serial number, uid, lock-assigned password id and remark are sent, not the
     * code. An empty string is returned if building the JSON fails.
     */
    private String buildPasswordJson(Password password) {
        JSONObject jsonObject = new JSONObject();
        String uid;
        User user = lock.getUser();
        if(user==null){
            uid = UserSession.getUid();
        }else{
            if(user.getLevel()<2){
                uid = lock.getUid();
            }else{
                uid = user.getUid();
            }
        }
        try {
            jsonObject.put("sn", lock.getSn());
            jsonObject.put("uid", uid);
            jsonObject.put("password_id", password.getPassword_id());
            jsonObject.put("remark", password.getRemark());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Checking one box unchecks the other. That nested uncheck fires this listener with isChecked
     * false and sets pushType to 0, which is why pushType is assigned after setChecked: the final
     * value is 1 or 2. Unchecking a box that is already unchecked does not fire the listener.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.cbox_notice:
                    if(isChecked){
                        cboxAlarm.setChecked(false);
                        pushType = 1;
                    }else {
                        pushType = 0;
                    }
                    break;

                case R.id.cbox_alarm:
                    if(isChecked){
                        cboxNotice.setChecked(false);
                        pushType = 2;
                    }else{
                        pushType = 0;
                    }
                    break;
            }
        }
    };

    /**
     * Command 2 is handled as a set-time reply and command 4 as an add-password reply. Packets
     * that fail validation go to onInvalidResponse, and any other command is ignored.
     */
    private BleCallback2 deviceCallback = new BleCallback2(this){
        @Override
        public void onReceive(BlePacket packet) {
            if(packet!=null){
                int cmd = packet.getCommand();
                int[] params = packet.getParams();
                switch (cmd){
                    case 2:
                        BleSetTimeResponse response = new BleSetTimeResponse();
                        response.parse(params);
                        if(response.isValid()){
                            if(response.getResult()==1){
                                handler7.sendEmptyMessage(FragmentHandler.WHAT_ADD_PASSWORD_1);
                            }else{
                                handler7.obtainMessage(FragmentHandler.WHAT_SET_TIME_FAIL_5, response).sendToTarget();
                            }
                        }else{
                            onInvalidResponse();
                        }
                        break;

                    case 4:
                        AddPasswordResponse response1 = new AddPasswordResponse();
                        response1.parse(params);
                        if (response1.isValid()) {
                            // The wait started in the handler's add step is stopped, and the
                            // progress dialog closed, before success or failure is dispatched.
                            stopWaiting();
                            dismissConnectingDialog();
                            int type = response1.getResult();
                            if(type==1){
                                handler7.obtainMessage(FragmentHandler.WHAT_ADD_PASSWORD_SUCCESS_12, response1).sendToTarget();
                            }else{
                                handler7.obtainMessage(FragmentHandler.WHAT_ADD_PASSWORD_FAIL_13, response1).sendToTarget();
                            }
                        } else {
                            onInvalidResponse();
                        }
                        break;

                    default:break;

                }
            }
        }
    };

    private class FragmentHandler extends Handler {

        /**
         * These values are the Message.what codes. Responses travel in msg.obj where a branch
         * needs them.
         */
        private static final int WHAT_CONNECT_DEVICE_2 = 0;
        private static final int WHAT_SET_TIME_FAIL_5 = 5;
        private static final int WHAT_ADD_PASSWORD_1 = 11;
        private static final int WHAT_ADD_PASSWORD_SUCCESS_12 = 12;
        private static final int WHAT_ADD_PASSWORD_FAIL_13 = 13;

        private final WeakReference<TimesPasswordFragment> fragmentRef;

        public FragmentHandler(TimesPasswordFragment fragment) {

            fragmentRef = new WeakReference<TimesPasswordFragment>(fragment);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment is held weakly, so messages that arrive after it has been collected are
            // dropped.
            TimesPasswordFragment fragment = fragmentRef.get();
            if(fragment==null){
                return;
            }
            switch (msg.what){
                case WHAT_CONNECT_DEVICE_2:
                {
                    // The handler reads the outer fragment's device and lock fields directly here,
                    // not through fragmentRef.
                    device.connect(lock);
                }
                    break;

                case WHAT_ADD_PASSWORD_1: {
                    // The dialog shown here is closed by the command-4 reply, or by the set-time
                    // failure branch.
                    showConnectingDialogWithMessage(R.string.ble_adding_pwd);
                    if(deviceCallback!=null){
                        deviceCallback.startWaiting();
                    }
                    int cycleType = fragment.password.getType();
                    int pushType = fragment.password.getPush_type();

                    // A missing lock reports failure with no response object, so the failure
                    // branch shows the generic add_fail message.
                    if (lock == null) {
                        Logger.error("添加限次密码时,extra_lock = null");
                        this.sendEmptyMessage(WHAT_ADD_PASSWORD_FAIL_13);
                        return;
                    }
                    User user = lock.getUser();
                    String uid;
                    if (user == null) {
                        Logger.error("添加限次密码时,user = null");
                        uid = UserSession.getUid();
                    } else {
                        if (user.getLevel() < 2) {
                            uid = fragment.lock.getUid();
                        } else {
                            uid = user.getUid();
                        }
                    }
                    // The code, cycle type, remaining count, fixed start and end times, and push
                    // type all come from the password built in submitPassword; the other arguments
                    // are constants.
                    BleSender.addPassword(1, uid, 0,
                            fragment.password.getCode(), cycleType, 0, fragment.password.getRemain_count(),
                            fragment.password.getStart_time(), fragment.password.getEnd_time(), pushType);
                    }
                    break;

                case WHAT_ADD_PASSWORD_SUCCESS_12: {
                    AddPasswordResponse response = (AddPasswordResponse) msg.obj;
                    if(response!=null){
                        // The lock assigns the password id. Any local record with the same uid,
                        // lock and id is deleted first (only the first match), so a reused id does
                        // not leave two rows.
                        int pwdId = response.getPasswordId();
                        fragment.password.setPassword_id(pwdId);
                        List<Password> olds = DBHelper.getInstance().queryPasswords(UserSession.getUid(), lock.getSn(), pwdId);
                        if(olds!=null && !olds.isEmpty()){
                            DBHelper.getInstance().deletePassword(olds.get(0));
                        }
                        DBHelper.getInstance().insertPassword(fragment.password);
                        // Listeners are notified only after the local insert, so anything
                        // reloading on this event sees the new row.
                        EventBus.getDefault().post(new PasswordAddedEvent());
                        showMessage(R.string.toast_add_password_success);
                        Logger.debug("添加密码成功");
                        // The upload comes last because it needs the lock-assigned id set just
                        // above.
                        uploadPassword(fragment.password);
                    }
                }
                    break;

                case WHAT_ADD_PASSWORD_FAIL_13: {
                    AddPasswordResponse response = (AddPasswordResponse) msg.obj;
                    if(response!=null){
                        // The lock's error code is mapped to a message by
                        // AddPasswordResponse.getErrorMessage.
                        int errorCode = response.getErrorCode();
                        showMessage(AddPasswordResponse.getErrorMessage(errorCode));
                    }else{
                        showMessage(R.string.add_fail);
                    }
                }
                    break;

                case WHAT_SET_TIME_FAIL_5:
                    // The response attached by deviceCallback is not read here. Only the dialog is
                    // closed and a fixed message is shown.
                    dismissConnectingDialog();
                    showMessage(R.string.set_time_fail);
                    break;

                default:break;

            }
        }
    }



}
