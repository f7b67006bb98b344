/*
 * Collects a remark, a 6 to 12 digit code and a use count from 1 to 100, and sends them to a lock
 * over Bluetooth as a count-limited password. addPassword validates the inputs and builds
 * pendingPassword. It then posts message 11 to PasswordHandler if the shared device is connected,
 * or 0 to scan for the lock first. Handler case 12 saves the lock-assigned slot id, replaces any
 * local row for that slot, broadcasts PasswordChangedEvent, opens the result screen and posts the
 * password to the server. onCreate must set lock before onCreateView runs initViews, and
 * setupDevice (from onReload) must run before addPassword reads device.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.pulllist.DialogBaseFragment;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.customview.DateTimePickerDialog;
import com.bravitor.c01.event.PasswordChangedEvent;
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

/**
 * Dialog-style fragment for a count-limited password. pendingPassword is the state shared by
 * addPassword, the handler cases and the server upload.
 */
public class TimesPasswordFragment extends DialogBaseFragment implements View.OnClickListener {
    private View rootView;

    private EditText remarkInput;
    private EditText codeInput;
    private EditText countInput;
    private ImageView increaseButton, decreaseButton;

    private TextView startTimeView;
    private TextView endTimeView;
    private TextView regionView;

    /**
     * These check boxes share checkedChangeListener. pushType is copied into pendingPassword by
     * addPassword; it starts at 0 and no code in this class assigns it afterwards.
     */
    CheckBox firstCheckBox;
    CheckBox secondCheckBox;

    private BleDevice device;

    private Lock lock;
    private User user;

    /**
     * Built by addPassword and read by handler cases 11 and 12. It is saved and restored with the
     * instance state, so an add that is in progress keeps its data when the fragment is recreated.
     */
    Password pendingPassword;

    PasswordHandler passwordHandler = new PasswordHandler(this);

    int pushType = 0;

    /**
     * Inner, non-static class: it reads fragment fields through fragmentRef in some places and
     * through TimesPasswordFragment.this in others.
     */
    class PasswordHandler extends Handler {
        private final WeakReference<TimesPasswordFragment> fragmentRef;

        public PasswordHandler(TimesPasswordFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        // 0: connect to the lock, 5: connection failed, 11: send the password to the lock,
        // 12: lock accepted the password, 13: lock rejected the password
        @Override
        public void handleMessage(Message msg) {
            // The message code is read before handling; the cases act only on it and on msg.obj.
            int what = msg.what;
            super.handleMessage(msg);
            Bundle extras = new Bundle();
            // If the fragment has already been collected, the message is dropped without any UI
            // change.
            if (this.fragmentRef != null) {
                if (this.fragmentRef.get() != null) {
                    TimesPasswordFragment fragment = this.fragmentRef.get();
                    if (fragment != null) {
                        switch(what) {
                            case 0:
                                if (TimesPasswordFragment.this.deviceCallback != null) {
                                    // The callback is reset before each scan, and again before
                                    // each send in case 11, so state from an earlier attempt is
                                    // not carried into this one.
                                    TimesPasswordFragment.this.deviceCallback.reset();
                                }

                                fragment.device.startScanForLock(fragment.lock);
                                break;
                            case 5:
                                TimesPasswordFragment.this.dismissProgressDialog();
                                extras.putSerializable("ADD_RESULT", new PasswordResult(false, R.string.hint_add_failure, 1000));
                                TimesPasswordFragment.this.openActivity(PasswordResultActivity.class, extras);
                                break;
                            case 11:
                                // Shows a progress dialog. Only case 5 dismisses it in this
                                // handler.
                                TimesPasswordFragment.this.showLoadingDialogWithText(R.string.loading_add_lock_password);
                                if (TimesPasswordFragment.this.deviceCallback != null) {
                                    TimesPasswordFragment.this.deviceCallback.reset();
                                }

                                int type = fragment.pendingPassword.getType();
                                int pushType = fragment.pendingPassword.getPush_type();
                                // With no lock there is no sn or model to send to, so the attempt
                                // is routed to the rejection path as message 13 with a null obj.
                                if (fragment.lock == null) {
                                    Logger2.error("When adding a limited password,extra_lock = null");
                                    this.sendEmptyMessage(13);
                                } else {
                                    User loginUser = fragment.lock.getUser();
                                    String adminUid;
                                    if (loginUser == null) {
                                        Logger2.error("When adding a limited password,user = null");
                                        adminUid = UserSession.getUid();
                                    } else {
                                        // Users with level below 2 send the lock's uid; users with
                                        // level 2 or higher send their own uid. For example, level
                                        // 1 gives lock.getUid(). buildPasswordJson picks the uid
                                        // by the same rule, so the lock and the server see the
                                        // same admin uid.
                                        adminUid = loginUser.getLevel() < 2 ? fragment.lock.getUid() : loginUser.getUid();
                                    }

                                    // Only model "TU1" receives the remark; initViews limits that
                                    // model's remark to 10 characters. Other models get null in
                                    // that argument.
                                    if ("TU1".equals(TimesPasswordFragment.this.lock.getModel())) {
                                        // Type is always 1 here because addPassword sets it. The
                                        // start and end times are the fixed wide window from
                                        // addPassword, so the use count is the only real limit.
                                        BleCommands.setPassword(1, adminUid, 0, fragment.pendingPassword.getCode(), type, 0, fragment.pendingPassword.getRemain_count(), fragment.pendingPassword.getStart_time(), fragment.pendingPassword.getEnd_time(), pushType, fragment.pendingPassword.getRemark());
                                    } else {
                                        BleCommands.setPassword(1, adminUid, 0, fragment.pendingPassword.getCode(), type, 0, fragment.pendingPassword.getRemain_count(), fragment.pendingPassword.getStart_time(), fragment.pendingPassword.getEnd_time(), pushType, null);
                                    }
                                }
                                break;
                            case 12:
                                // msg.obj carries the lock's reply. The password id in it is the
                                // slot the lock assigned, and it must be set before insert and
                                // upload because buildPasswordJson reads it.
                                SetPasswordCommand resultCommand = (SetPasswordCommand)msg.obj;
                                if (resultCommand != null) {
                                    int passwordId = resultCommand.getPasswordId();
                                    fragment.pendingPassword.setPassword_id(passwordId);
                                    // Any local row for the same uid, lock sn and slot id is from
                                    // an older password in that slot. Only the first match is
                                    // deleted before the new one is inserted.
                                    List<Password> oldPasswords = DBHelper.getInstance().queryPasswords(UserSession.getUid(), TimesPasswordFragment.this.lock.getSn(), passwordId);
                                    if (oldPasswords != null && !oldPasswords.isEmpty()) {
                                        DBHelper.getInstance().deletePassword(oldPasswords.get(0));
                                    }

                                    DBHelper.getInstance().insertPassword(fragment.pendingPassword);
                                    EventBus.getDefault().post(new PasswordChangedEvent());
                                    extras.putSerializable("ADD_RESULT", new PasswordResult(true, R.string.hint_add_success, 1000));
                                    TimesPasswordFragment.this.openActivity(PasswordResultActivity.class, extras);
                                    Logger2.info("Add password successfully");
                                    // The server upload runs after the local insert and the result
                                    // screen, so the local store is updated whatever the HTTP
                                    // outcome.
                                    TimesPasswordFragment.this.postAddPassword(fragment.pendingPassword);
                                }
                                break;
                            case 13:
                                // A reply's result code is mapped to a message resource. When obj
                                // is null, as when case 11 finds no lock, the result carries
                                // resource id 0.
                                BaseCommand failedCommand = (SetPasswordCommand)msg.obj;
                                if (failedCommand != null) {
                                    int code = failedCommand.getResultCode();
                                    extras.putSerializable("ADD_RESULT", new PasswordResult(false, SetPasswordCommand.getMessageResId(code), 1000));
                                    TimesPasswordFragment.this.openActivity(PasswordResultActivity.class, extras);
                                } else {
                                    extras.putSerializable("ADD_RESULT", new PasswordResult(false, 0, 1000));
                                    TimesPasswordFragment.this.openActivity(PasswordResultActivity.class, extras);
                                }
                        }
                    }
                }
            }

        }
    }

    private AbsBleCallback deviceCallback;

    public TimesPasswordFragment() {
        // The callback is created in the constructor, so the handler and setupDevice always have
        // one to reset or install.
        this.deviceCallback = new PasswordDeviceCallback(this, this);
    }

    /**
     * Needs lock to be non-null, since it reads the gateway sn, ssid, cat sn and model.
     */
    private void initViews() {
        this.remarkInput = (EditText)this.rootView.findViewById(R.id.remark);
        this.codeInput = (EditText)this.rootView.findViewById(R.id.code);
        this.countInput = (EditText)this.rootView.findViewById(R.id.count);
        this.increaseButton = (ImageView)this.rootView.findViewById(R.id.increase);
        this.decreaseButton = (ImageView)this.rootView.findViewById(R.id.decrease);
        this.increaseButton.setOnClickListener(this);
        this.decreaseButton.setOnClickListener(this);
        this.startTimeView = (TextView)this.rootView.findViewById(R.id.start_time);
        this.endTimeView = (TextView)this.rootView.findViewById(R.id.end_time);
        this.startTimeView.setOnClickListener(this);
        this.endTimeView.setOnClickListener(this);
        this.regionView = (TextView)this.rootView.findViewById(R.id.region);
        this.regionView.setOnClickListener(this);
        View pushTypeView = this.rootView.findViewById(R.id.include_push_type_setting_container);
        this.firstCheckBox = (CheckBox)this.rootView.findViewById(R.id.cb_first);
        this.firstCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.secondCheckBox = (CheckBox)this.rootView.findViewById(R.id.cb_second);
        this.secondCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        // The push-type settings are hidden only when the lock has no gateway sn, no ssid and no
        // cat sn. Any one of them present makes the section visible.
        if ((this.lock.getGateway_sn() == null || "".equals(this.lock.getGateway_sn())) && TextUtils.isEmpty(this.lock.getSsid()) && (this.lock.getCat_sn() == null || this.lock.getCat_sn().length() <= 0)) {
            pushTypeView.setVisibility(View.GONE);
        } else {
            pushTypeView.setVisibility(View.VISIBLE);
            // The second check box and the region picker are shown only when the session country
            // code is "+86".
            if (UserSession.getCountryCode().equals("+86")) {
                this.secondCheckBox.setVisibility(View.VISIBLE);
                this.regionView.setVisibility(View.VISIBLE);
            } else {
                this.secondCheckBox.setVisibility(View.GONE);
                this.regionView.setVisibility(View.GONE);
            }
        }

        this.rootView.findViewById(R.id.btn_add).setOnClickListener(this);
        if ("TU1".equals(this.lock.getModel())) {
            this.remarkInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

    }

    /**
     * Takes the application-wide BleDevice and points its callback at this fragment. Until
     * onReload runs, device is null and Bluetooth events go to whichever callback was set before.
     */
    private void setupDevice() {
        Logger2.info("Bluetooth callback settings in TimesPasswordFragment");
        this.device = BaseApplication.getDevice();
        this.device.setCallback(this.deviceCallback);
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new PasswordCheckedListener(this);

    @Override
    public void onReload() {
        this.setupDevice();
    }

    /**
     * The lock is passed in the arguments bundle so onCreate can read it back after the system
     * recreates the fragment.
     */
    public static TimesPasswordFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        TimesPasswordFragment fragment = new TimesPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_add:
                this.addPassword();
                break;
            case R.id.decrease:
                // Empty input becomes "1". Otherwise the count wraps downward: "5" becomes "4",
                // and "1" becomes 0, which is shown as "100".
                String amountString = this.countInput.getText().toString().trim();
                if (TextUtils.isEmpty(amountString)) {
                    this.countInput.setText("1");
                    return;
                }

                int amount = Integer.valueOf(amountString);
                --amount;
                if (amount < 1) {
                    this.countInput.setText("100");
                } else {
                    this.countInput.setText("" + amount);
                }

                this.countInput.setSelection(this.countInput.getText().length());
                break;
            case R.id.end_time:
            case R.id.start_time:
                // One picker serves both time fields; showDialog is given the tapped view, so the
                // picked value goes into that view.
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this.getActivity(), "");
                if (this.user != null) {
                    // The user's end time is parsed from "yyyy-MM-dd HH:mm:ss" and caps the
                    // selectable date, so a user whose access ends cannot pick beyond it.
                    long endMills = DateUtils2.parseToMillis(this.user.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                    // only limit the picker when the user's access ends before 2100-12-31 23:59:59
                    if (endMills / 1000L < 4133951999L) {
                        dateTimePickerDialog.setMaxDate(endMills);
                    }
                }

                dateTimePickerDialog.showDialog((TextView)v);
                break;
            case R.id.increase:
                // Empty input becomes "100". Otherwise the count wraps upward: "99" becomes "100",
                // and "100" becomes 101, which is shown as "1". This matches the 1 to 100 range
                // checked by addPassword.
                String countString = this.countInput.getText().toString().trim();
                if (TextUtils.isEmpty(countString)) {
                    this.countInput.setText("100");
                    return;
                } else {
                    int count = Integer.valueOf(countString);
                    ++count;
                    if (count > 100) {
                        this.countInput.setText("1");
                    } else {
                        this.countInput.setText("" + count);
                    }

                    this.countInput.setSelection(this.countInput.getText().length());
                    break;
                }
            case R.id.region:
                this.showAlertDialog();
        }

    }

    private void addPassword() {
        // Checks run in this order: network, Bluetooth, then location. Only the first failing one
        // shows a message, and field checks run only when all three pass.
        if (!NetworkUtils.isAvailable()) {
            this.showNoNetwork();
        } else if (!BleUtils.isBluetoothEnabled()) {
            this.showToastById(R.string.bluetooth_off);
        } else if (!LocationUtil.isLocationEnabled()) {
            this.showToastById(R.string.hint_add_fingerprint_gps);
        } else {
            String remark = this.remarkInput.getText().toString().trim();
            String code = this.codeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(remark) && !TextUtils.isEmpty(code)) {
                int length = code.length();
                // A code of 6 to 12 characters is accepted, so 5 is rejected and 12 passes. A code
                // inside that range is still refused if PinPatternChecker finds it too simple.
                if (length >= 6 && length <= 12) {
                    if (PinPatternChecker.isSimplePattern(code)) {
                        this.showToastById(R.string.hint_illegal_password);
                    } else {
                        String amountString = this.countInput.getText().toString().trim();
                        if (TextUtils.isEmpty(amountString)) {
                            this.showToastById(R.string.hint_empty_password_usage_count);
                            return;
                        }

                        int amount = Integer.valueOf(amountString);
                        // The count must be 1 to 100; 0 or 101 shows the usage-count error.
                        if (amount > 0 && amount <= 100) {
                            // Remarks must be unique for the current user and lock in the local
                            // database. A match opens the failure result screen instead of a
                            // toast.
                            List<Password> oldPasswords = DBHelper.getInstance().queryPasswordByRemark(UserSession.getUid(), this.lock.getSn(), remark);
                            if (oldPasswords != null && !oldPasswords.isEmpty()) {
                                Bundle extras = new Bundle();
                                extras.putSerializable("ADD_RESULT", new PasswordResult(false, R.string.hint_password_remark_exist, 1000));
                                this.openActivity(PasswordResultActivity.class, extras);
                            } else {
                                this.pendingPassword = new Password();
                                this.pendingPassword.setUid(UserSession.getUid());
                                this.pendingPassword.setSn(this.lock.getSn());
                                this.pendingPassword.setRemark(remark);
                                this.pendingPassword.setCode(code);
                                this.pendingPassword.setRemain_count(amount);
                                // The validity window is fixed here and does not depend on the
                                // start and end time views.
                                this.pendingPassword.setStart_time("1970-01-01 08:00:00");
                                this.pendingPassword.setEnd_time("2100-12-31 23:59:59");
                                this.pendingPassword.setType(1);
                                this.pendingPassword.setPush_type(this.pushType);
                                this.pendingPassword.setUpdated_at(DateUtils2.getCurrentTime());
                                // A connected device skips scanning (message 11). Otherwise
                                // message 0 starts a scan, and Bluetooth events then go to
                                // deviceCallback.
                                if (this.device.isConnected()) {
                                    this.passwordHandler.sendEmptyMessage(11);
                                } else {
                                    this.passwordHandler.sendEmptyMessage(0);
                                }
                            }
                        } else {
                            this.showToastById(R.string.hint_error_password_usage_count);
                        }
                    }
                } else {
                    this.showToastById(R.string.hint_error_password_length);
                }
            } else {
                this.showToastById(R.string.hint_error_complete_message);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // user is derived from the lock, so it stays null whenever the lock is missing. onClick
        // then leaves the date picker uncapped.
        if (args != null && !args.isEmpty()) {
            this.lock = (Lock)args.getSerializable("EXTRA_LOCK");
            if (this.lock != null) {
                this.user = this.lock.getUser();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that was created earlier is reused: it is detached from its old parent and
        // returned with the same inputs and listeners, and initViews runs only on the first
        // inflate.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup)this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }

            return this.rootView;
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_aging_times_password, container, false);
            this.initViews();
            return this.rootView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", this.lock);
        outState.putSerializable("EXTRA_PASSWORD", this.pendingPassword);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // lock and pendingPassword are restored together under the keys written by
            // onSaveInstanceState, and user is derived from the restored lock as in onCreate.
            this.lock = (Lock)savedInstanceState.getSerializable("EXTRA_LOCK");
            if (this.lock != null) {
                this.user = this.lock.getUser();
            }

            this.pendingPassword = (Password)savedInstanceState.getSerializable("EXTRA_PASSWORD");
        }

    }

    /**
     * Builds the JSON body for the server upload with sn, admin uid, password_id, remark and
     * push_type. On JSONException it returns an empty string.
     */
    private String buildPasswordJson(Password password) {
        JSONObject jsonObject = new JSONObject();
        User loginUser = this.lock.getUser();
        String mainAdminUid;
        if (loginUser == null) {
            mainAdminUid = UserSession.getUid();
        } else {
            mainAdminUid = loginUser.getLevel() < 2 ? this.lock.getUid() : loginUser.getUid();
        }

        String ret = "";

        try {
            jsonObject.put("sn", this.lock.getSn());
            jsonObject.put("uid", mainAdminUid);
            jsonObject.put("password_id", password.getPassword_id());
            jsonObject.put("remark", password.getRemark());
            jsonObject.put("push_type", password.getPush_type());
            ret = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private void postAddPassword(Password password) {
        String json = this.buildPasswordJson(password);
        // Sends the JSON to "/app/lock/password/add" with the session token. The response goes to
        // PasswordRequestCallback, which is given this fragment.
        HttpClient.post("/app/lock/password/add", UserSession.getToken(), json, new PasswordRequestCallback(this, this));
    }
}
