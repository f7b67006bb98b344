/*
 * Shows a lock handed in through the intent, lets an owner-level user open an unbind dialog, and
 * drives activation of the lock over Bluetooth together with the server. Activation starts in
 * activate(), which builds a Permission and posts a message to ActiveLockHandler. The handler then
 * runs the Bluetooth steps, calling prepareNextCommand on the listener before each one. Password
 * records streamed from the lock collect in the passwords list and replace the stored ones. Device
 * info then updates the lock and is uploaded. The server request methods have package access and
 * pass this activity to their callback objects. The lock, user, permission, passwords and device
 * fields are shared between the handler, the callbacks and the lifecycle methods.
 */
package com.bravitor.c01.ui.activity.permission;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.DeviceInfoCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.PasswordCommand;
import com.bravitor.c01.c.command.SetLockCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活锁以及上传锁基本信息
 */
public class ActiveLockActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private TextView remarkView;
    private TextView snView;
    private Button activateButton;

    /**
     * Read from the intent extra or restored state under the key EXTRA_LOCK. Most server calls
     * return early when it is null.
     */
    Lock lock;
    /**
     * Created fresh on each activate() call; the HANDLE_ACTIVE_LOCK step reads its level and time
     * window.
     */
    private Permission permission;
    /**
     * Comes from lock.getUser(). Its level decides both the permission level sent to the lock and
     * whether the unbind button is shown.
     */
    private User user;
    /**
     * Filled one entry per received password record. It is created or cleared by
     * HANDLE_SYNC_PASSWORD, which must run before savePassword adds to it.
     */
    private ArrayList<Password> passwords;
    /**
     * Application-wide device obtained in bindDevice; the lifecycle methods attach and detach this
     * page's callback on it.
     */
    private BleDevice device;
    /**
     * Created on the thread that builds the activity, so messages posted to it run one at a time
     * on that thread's looper.
     */
    ActiveLockHandler handler = new ActiveLockHandler(this);


    private boolean pending = false;


    @Override
    public boolean hasTitleBar() {
        return true;
    }

    protected boolean useImmersiveStatusBar() {
        return false;
    }

    protected boolean useSwipeBack() {
        return false;
    }

    /**
     * 锁的回调处理器
     */
    private AbsBleCallback deviceListener = new ActiveLockDeviceListener(this, this);


    /**
     * Skipped while the activity is finishing, so no dialog is shown for a closing window. The
     * message varies with whether the lock has a session key: a null key selects the text for an
     * unactivated lock.
     */
    private void showUnbindDialog() {
        if (!isFinishing()) {
            CustomDialogBuilder dialog = new CustomDialogBuilder(this);
            dialog.create();
            dialog.setMode(1);
            dialog.setTitle(R.string.unbind);
            if (lock.getSession_key() == null) {
                dialog.setMessage(R.string.unactivated_lock_not_unbind_dialog_content);
            } else {
                dialog.setMessage(R.string.activated_lock_not_unbind_dialog_content);
            }
            // Confirming hands control to ConfirmUnbindListener with this activity; cancel just
            // closes the dialog.
            dialog.setPositiveButton(R.string.confirm, new ConfirmUnbindListener(this));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * Disconnects the device, hides any loading indicator and releases the listener. Each of the
     * null checks lets it run before binding has happened.
     */
    final void releaseDevice() {
        if (device != null) {
            device.disconnect();
        }
        dismissLoading();
        if (deviceListener != null) {
            deviceListener.release();
        }
    }

    /**
     * 检查蓝牙、定位和网络后开始激活锁
     */
    private void activate() {
        // Checks run in order (Bluetooth, location, network, user) and stop at the first failure,
        // each with its own message.
        if (!BleUtils.isBluetoothEnabled()) {
            showToast(R.string.tip_opening_ble);
            return;
        }

        if (!LocationUtil.isLocationEnabled()) {
            showToast(R.string.open_location_service);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        if (user == null) {
            Logger2.error("The activation lock permission is extra_user = null");
            return;
        }
        // A new Permission on every call, so values from an earlier attempt never leak into this
        // one.
        permission = new Permission();

        final String sn = lock.getSn();
        final String uid = user.getUid();
        int level = user.getLevel();
        // Maps the user level to the permission level sent to the lock: 0 gives 63, 1 gives 62, 2
        // gives 1. Any other level leaves setLevel uncalled.
        switch (level) {
            case 0:
                permission.setLevel(63);
                break;
            case 1:
                permission.setLevel(62);
                break;
            case 2:
                permission.setLevel(1);
                break;

        }
        String start_time = user.getStart_time();
        String end_time = user.getEnd_time();
        permission.setSn(sn);
        permission.setUid(uid);
        permission.setStart_time(start_time);
        permission.setEnd_time(end_time);

        // Relies on bindDevice having set device in initView. A connection that is already open
        // skips the login step and goes straight to setting the time.
        if (device.isConnected()) {
            handler.sendEmptyMessage(ActiveLockHandler.HANDLE_SET_TIME);
        } else {
            handler.sendEmptyMessage(ActiveLockHandler.HANDLE_BLE_LOGIN);
        }
    }

    /**
     * Posts an empty body to a path built from the permission's uid and serial. It needs
     * activate() to have created permission first.
     */
    final void unfreezeUser() {
        String httpURL = "/app/lock/users/unfrozen/" + permission.getUid() + "/"
                + permission.getSn();
        showLoading(R.string.tip_processing_unfreeze);
        HttpClient.post(httpURL, UserSession.getToken(), "", new UnfreezeCallback(this, this));

    }

    /**
     * 从服务器删除锁的基本信息
     */
    final void deleteLockInfo() {
        if (lock == null) {
            return;
        }

        // Uses the default loading text; DeleteInfoCallback receives the server's answer.
        showDefaultLoading();
        String httpURL = "/app/lock/users/delete/info/" + lock.getSn();
        HttpClient.post(httpURL, UserSession.getToken(), "",
                new DeleteInfoCallback(this, this));
    }

    /**
     * 从服务器获取锁的会话密钥
     */
    final void requestSessionKey() {
        if (lock == null) {
            Logger2.error("Extra_lock = null when httpGetLTMK");
            return;
        }

        // The serial is appended to the path, so a lock whose serial is "ABC" requests
        // /secure/session/key/ABC with the session token.
        HttpClient.get("/secure/session/key/" + lock.getSn(), UserSession.getToken(),
                new SessionKeyCallback(this, this));
    }

    /**
     * 从服务器获取证书
     */
    final void requestCertificate() {
        if (lock == null) {
            Logger2.error("Get the server certificate, extra_lock = null");
            return;
        }

        HttpClient.get("/secure/certificate/" + lock.getSn(), UserSession.getToken(),
                new CertificateCallback(this, this));
    }

    /**
     * 请求服务器签名
     */
    final void requestSignConsultation() {
        if (lock == null) {
            Logger2.error("httpPostAuthenticationSuccessForDeviceSign, extra_lock = null");
            return;
        }

        // Uses GET even though the step asks the server for a signature; the reply goes to
        // SignConsultationCallback.
        HttpClient.get("/secure/consultation/service/sign/" + lock.getSn(),
                UserSession.getToken(),
                new SignConsultationCallback(this, this));
    }

    /**
     * 上传锁基本信息
     */
    private void uploadLockInfo() {
        // The body comes from buildLockJson, so it is empty when lock is null or the JSON build
        // fails.
        showLoading(R.string.tip_processing_post_lock_info_and_session_key);
        String json = buildLockJson();
        final String url = "/app/locks/info/store";
        HttpClient.post(url, UserSession.getToken(), json, new StoreInfoCallback(this, this));
    }

    /**
     * 绑定锁的监听器
     */
    private void bindDevice() {
        // Must run before activate(), onResume and onPause, all of which use device without a null
        // check.
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    /**
     * 上传到服务器的锁的基本信息
     */
    private String buildLockJson() {
        // An empty string instead of a JSON object when there is no lock.
        if (lock == null) {
            return "";
        }
        JSONObject object = new JSONObject();
        String lockJson = "";
        try {
            // org.json drops a key whose value is null, so lock fields that are unset are left out
            // of the uploaded object rather than sent as null.
            object.put("sn", lock.getSn());
            object.put("remark", lock.getRemark());
            object.put("imei", lock.getImei());
            object.put("zb_mac", lock.getZb_mac());
            object.put("ble_mac", lock.getBle_mac());
            object.put("hw_ver", lock.getHw_ver());
            object.put("sw_ver", lock.getSw_ver());
            object.put("zb_ver", lock.getZb_ver());
            object.put("nb_ver", lock.getNb_ver());
            object.put("tp_ver", lock.getTp_ver());
            object.put("ble_ver", lock.getBle_ver());
            object.put("finger_ver", lock.getFinger_ver());
            object.put("models", lock.getModels());
            object.put("model", lock.getModel());
            object.put("wifi_ver", lock.getWifi_ver());
            lockJson = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lockJson;
    }

    @Override
    public View createContentView() {
        // Inflated without a parent; the base activity places the returned view.
        View root = View.inflate(this, R.layout.activity_add_lock_content_view, null);
        return root;
    }

    @Override
    public void initView(View view) {

        // Without extras, lock stays null and the page goes on to build its views.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                // A null lock in the extras ends the page at once; returning here skips binding
                // and view setup.
                finish();
                return;
            }
            user = lock.getUser();

        }

        bindDevice();
        titleBar = getTitleBar();
        titleBar.setTitle(R.string.add_lock_title);

        remarkView = (TextView) findViewById(R.id.text26);
        snView = (TextView) findViewById(R.id.text24);
        if (lock != null) {
            remarkView.setText(lock.getRemark());
            String showSn = lock.getShowSn();
            // Reads characters 3 to 6 of the display serial, so showSn must be at least 7
            // characters long. The first branch whose code appears in that window wins. For
            // example, a window containing "530" turns the first "530" in the serial into "503".
            String modelCode = showSn.substring(3, 7);
            if (modelCode.contains("530")) {
                showSn = showSn.replaceFirst("530", "503");
            } else if (modelCode.contains("531")) {
                showSn = showSn.replaceFirst("531   ", "503-NB");
            } else if (modelCode.contains("532")) {
                showSn = showSn.replaceFirst("532   ", "503-NT");
            } else if (modelCode.contains("533")) {
                showSn = showSn.replaceFirst("533   ", "503-NM");
            } else if (modelCode.contains("534")) {
                showSn = showSn.replaceFirst("534   ", "503-NU");
            } else if (modelCode.contains("C30")) {
                showSn = showSn.replaceFirst("C30", "C3");
            } else if (modelCode.contains("C32")) {
                showSn = showSn.replaceFirst("C32", "C3");
            } else if (modelCode.contains("E20")) {
                showSn = showSn.replaceFirst("E20", "E2");
            }
            snView.setText(showSn);
        }
        findViewById(R.id.btn_submit).setOnClickListener(this);
        activateButton = (Button) findViewById(R.id.bt_activate);
        activateButton.setOnClickListener(this);
        // Only level 0 users see this button, which opens the unbind dialog.
        if (user != null && user.getLevel() == 0) {
            activateButton.setVisibility(View.VISIBLE);
        } else {
            activateButton.setVisibility(View.GONE);
        }
        BaseApplication.setDeviceModel(lock.getModel());

    }


    @Override
    public void onClick(View v) {
        // Ids are swapped against their names: bt_activate opens the unbind dialog, while
        // btn_submit starts activation.
        switch (v.getId()) {
            case R.id.bt_activate:
                showUnbindDialog();
                break;
            case R.id.btn_submit:
                activate();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面在绑定设备之前就已结束时 device 为空
        if (device == null) {
            return;
        }
        // Stops any scan and closes the connection so the shared device is left idle after the
        // page ends.
        if (device.isScanning()) {
            device.stopScan();
        }
        if (device.isConnected()) {
            device.disconnect();
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Same key as the intent extra and onSaveInstanceState, so a recreated page gets the
            // same lock and its user.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Attaches the callback again each time the page returns to the foreground, undoing the
        // detach in onPause.
        device.setCallback(deviceListener);
    }

    @Override
    protected void onPause() {
        // Detached while the page is away, so the application-wide device does not keep it;
        // onResume attaches it again.
        device.setCallback(null);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the lock so onRestoreInstanceState can rebuild lock and user after the process or
        // activity is recreated.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * 设备通知保存下来的密码
     */
    private void savePassword(PasswordCommand command) {
        // Called once per password record the lock sends. Each record becomes a Password for the
        // current user and lock serial.
        if (command == null) {
            return;
        }
        String code = command.getPasswordNumber();
        int type = command.getValidType();
        Password password = new Password();
        password.setUid(UserSession.getUserId());
        password.setCode(code);
        password.setPassword_id(command.getPasswordType());

        // Type 3 only changes the log text; the record is stored the same way.
        if (type != 3) {
            Logger2.debug("Get a password --- id : " + command.getPasswordType()
                    + "--- type: " + type);
        } else {
            Logger2.debug("Get a super password --- id : " + command.getPasswordType()
                    + "--- type: " + type);
        }
        password.setType(type);
        password.setWeekday(command.getStatusType());
        password.setPush_type(command.getPasswordIndex());
        password.setRemain_count(command.getValue());
        password.setStart_time(command.getStartTime());
        password.setEnd_time(command.getEndTime());
        password.setSn(lock.getSn());

        // Looks up stored records with the same user, serial and password type, so a remark the
        // user gave earlier survives the resync.
        List<Password> oldPasswords = DBHelper.getInstance()
                .queryPasswords(UserSession.getUserId(), lock.getSn(), command.getPasswordType());
        if (oldPasswords == null || oldPasswords.isEmpty()) {

            passwords.add(password);


        } else {

            // With several matches, only the first record's remark is kept.
            password.setRemark(oldPasswords.get(0).getRemark());
            passwords.add(password);
        }
        // A password id of 0 marks the last record. The completion message is queued, so it is
        // handled only after the delete and insert below finish, and the stored set is replaced
        // before device info is requested.
        if (command.getPasswordId() == 0) {
            handler.sendEmptyMessage(ActiveLockHandler.HANDLE_SAVE_PASSWORD_COMPLETE);
            Logger2.debug("The last password!!");

            DBHelper.getInstance().deletePasswords(UserSession.getUserId(), lock.getSn());
            DBHelper.getInstance().insertPasswords(passwords);

        } else {
            if (deviceListener != null) {
                // Not the last record, so the listener is readied for the next one from the lock.
                deviceListener.prepareNextCommand();
            }
        }
    }

    /**
     * 使用设备返回的设备版本信息更新本地数据库中的数据
     */
    private void updateLockVersions(DeviceInfoCommand versionCommand) {
        // Each value from the device info command is written to the lock field it is assigned to
        // here. The hardware value is an int and is stored as its decimal string.
        int hwVersion = versionCommand.getChannel();
        String swVersion = versionCommand.getSerialNo();
        String bleVersion = versionCommand.getAppVersion();
        String fingerVersion = versionCommand.getSystemVersion();
        String tpVersion = versionCommand.getKernelVersion();
        String zbVersion = versionCommand.getHardwareVersion();
        String nbVersion = versionCommand.getFirmwareVersion();
        String wifiVersion = versionCommand.getModelVersion();
        if (lock != null) {
            lock.setHw_ver(hwVersion + "");
            lock.setSw_ver(swVersion);
            lock.setBle_ver(bleVersion);
            lock.setFinger_ver(fingerVersion);
            lock.setTp_ver(tpVersion);
            lock.setZb_ver(zbVersion);
            lock.setNb_ver(nbVersion);
            lock.setWifi_ver(wifiVersion);

            // Only extended replies carry the three extra values; otherwise the lock keeps its
            // previous ones.
            if (versionCommand.extended) {
                lock.setBattery1((String.valueOf(versionCommand.getDeviceSubtype())));
                lock.setVideo_sw_version(versionCommand.getMcuVersion());
                lock.setVideo_hw_version(versionCommand.getBleVersion());
            }
            // Persists the lock before uploadLockInfo reads the same object to build its JSON.
            DBHelper.getInstance().updateLock(lock);
        }

    }

    /**
     * 上报二次证书
     */
    final void reportSecondaryCertificate(String second_certificate,
                                          String device_certificate, String sign1, String random2) {
        if (lock == null) {
            Logger2.error("Report the secondary certificate, extra_lock = null");
            return;
        }

        // Stays empty, and is sent as such, if building the JSON fails.
        String httpParams = "";
        JSONObject object = new JSONObject();
        try {
            object.put("second_certificate", second_certificate);
            object.put("device_certificate", device_certificate);
            object.put("sign1", sign1);
            object.put("random2", random2);
            httpParams = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The lock serial becomes the last path segment; SecondCertificateCallback handles the
        // reply.
        String lockUrl = "/sign/device/second/certificate/" + lock.getSn();
        HttpClient.post(lockUrl, UserSession.getToken(), httpParams,
                new SecondCertificateCallback(this, this));
    }

    /**
     * 上报服务器公钥签名以及随机数A
     *
     * @param sign   服务器公钥签名A
     * @param random 随机数A
     */
    final void reportServerSignature(String sign, String random) {
        if (lock == null) {
            Logger2.error("Report the server public key signature, extra_lock = null");
            return;
        }

        // Sent as an empty body if building the JSON fails.
        String httpParams = "";
        JSONObject object = new JSONObject();
        try {
            object.put("service_public_sign_a", sign);
            object.put("random_a", random);
            httpParams = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String lockUrl = "/secure/consultation/device/sign/" + lock.getSn();
        HttpClient.post(lockUrl, UserSession.getToken(), httpParams, new ServerSignCallback(this,
                this));
    }

    /**
     * Inner class, so apart from the check below the cases read and change the activity fields
     * directly.
     */
    class ActiveLockHandler extends Handler {

        /**
         * 激活锁
         */
        private static final int HANDLE_ACTIVE_LOCK = 6;
        /**
         * 设置时间
         */
        private static final int HANDLE_SET_TIME = 3;
        /**
         * 同步锁内的密码
         */
        private static final int HANDLE_SYNC_PASSWORD = 7;
        /**
         * 显示无法登录错误
         */
        private static final int HANDLE_SHOW_LOGIN_ERROR = 2;
        /**
         * 设置网络时间的结果
         */
        private static final int HANDLE_SET_NETWORK_TIME_RESULT = 5;
        /**
         * 设置锁的结果
         */
        private static final int HANDLE_SET_LOCK_RESULT = 8;
        /**
         * 收到一条密码
         */
        private static final int HANDLE_PASSWORD = 32;
        /**
         * 密码接收结束
         */
        private static final int HANDLE_PASSWORD_END = 33;
        /**
         * 密码已经全部接收完毕
         */
        private static final int HANDLE_SAVE_PASSWORD_COMPLETE = 40;
        /**
         * 收到设备信息
         */
        private static final int HANDLE_SYNC_DEVICE_INFO = 41;
        /**
         * 设备信息同步错误
         */
        private static final int HANDLE_SYNC_DEVICE_INFO_ERROR = 42;
        /**
         * Weak, so queued messages do not keep a finished activity in memory.
         */
        private final WeakReference<ActiveLockActivity> activityRef;
        /**
         * 登录锁
         */
        private static final int HANDLE_BLE_LOGIN = 0;

        public ActiveLockHandler(ActiveLockActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, any message is dropped.
            final ActiveLockActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_BLE_LOGIN:
                    // Readies the listener before each Bluetooth command, so the next reply is
                    // handled as the answer to that command.
                    if (deviceListener != null) {
                        deviceListener.prepareNextCommand();
                    }

                    // Logs in with the lock; this path is taken only when activate() found no open
                    // connection.
                    device.login(lock);
                    break;
                case HANDLE_SAVE_PASSWORD_COMPLETE:
                    if (deviceListener != null) {
                        deviceListener.prepareNextCommand();
                    }
                    showLoading(R.string.tip_sync_password_complete);
                    // After the passwords are stored, asks the lock for its device info, which
                    // comes back as HANDLE_SYNC_DEVICE_INFO.
                    BleCommands.syncDeviceInfo();
                    break;
                case HANDLE_SYNC_DEVICE_INFO:
                    // Stores the versions first and then uploads, so the upload carries the values
                    // just read.
                    DeviceInfoCommand command = (DeviceInfoCommand) msg.obj;
                    if (command != null) {
                        updateLockVersions(command);
                        uploadLockInfo();
                    } else {
                        dismissLoading();
                        showToast(R.string.tip_sync_setting_lock_error);
                    }
                    break;
                case HANDLE_SYNC_DEVICE_INFO_ERROR:
                    dismissLoading();
                    showToast(R.string.tip_sync_setting_lock_error);
                    break;
                case HANDLE_ACTIVE_LOCK:
                    // Returns without reaching the user, since activate() has already refused a
                    // null user.
                    if (user == null) {
                        Logger2.error("Extra_user is null when the permission is activated");
                        return;
                    }
                    if (deviceListener != null) {
                        deviceListener.prepareNextCommand();
                    }
                    showLoading(R.string.tip_processing_activating_lock);
                    int level = activity.permission.getLevel();
                    String start_time = activity.permission.getStart_time();
                    String end_time = activity.permission.getEnd_time();
                    // End times at or past this threshold are clamped to the fixed latest end time
                    // the code sends; earlier ones pass unchanged.
                    if (DateUtils2.parseTime(end_time, "yyyy-MM-dd HH:mm:ss")
                            >= 4133951999000L) {
                        end_time = "2100-12-31 23:59:59";
                    }
                    Logger2.info("Device code when activated" + lock.getDev_code());
                    // The level and time window come from the Permission built in activate(). The
                    // lock's device code is passed along.
                    BleCommands.activateLock(1, UserSession.getUserId(), 1, level, start_time,
                            end_time, lock.getDev_code());
                    break;
                case HANDLE_SET_TIME:
                    if (deviceListener != null) {
                        deviceListener.prepareNextCommand();
                    }
                    showLoading(R.string.tip_processing_setting_time);

                    // The lock takes seconds, so milliseconds are divided by 1000: 1700000000123
                    // ms becomes 1700000000.
                    BleCommands.setTime(System.currentTimeMillis() / 1000);

                    break;

                case HANDLE_SYNC_PASSWORD:
                    // Starts an empty list for each sync, so records from an earlier sync are not
                    // inserted twice.
                    if (passwords == null) {
                        passwords = new ArrayList<>();
                    } else {
                        passwords.clear();
                    }

                    if (deviceListener != null) {
                        deviceListener.prepareNextCommand();
                    }
                    showLoading(R.string.tip_sync_password);
                    BleCommands.syncPassword(UserSession.getUserId());
                    break;
                case HANDLE_SHOW_LOGIN_ERROR:
                    // Disconnects first so a failed login leaves no open link. A missing command
                    // skips the toast.
                    if (device != null) {
                        device.disconnect();
                    }
                    BaseCommand loginCommand = (LoginCommand) msg.obj;
                    if (loginCommand != null) {
                        int result = loginCommand.getResult();
                        // The login result code is turned into a message resource by LoginCommand.
                        int stringRes = LoginCommand.getErrorRes(result);
                        showToast(stringRes);
                    }

                    break;
                case HANDLE_PASSWORD:
                    PasswordCommand passwordCommand = (PasswordCommand) msg.obj;
                    if (passwordCommand != null) {
                        savePassword(passwordCommand);
                    }
                    break;
                case HANDLE_PASSWORD_END:
                    // Reaches the same completion step as savePassword does on its last record.
                    sendEmptyMessage(HANDLE_SAVE_PASSWORD_COMPLETE);
                    break;
                case HANDLE_SET_LOCK_RESULT:
                    BaseCommand setLockCommand = (SetLockCommand) msg.obj;
                    if (setLockCommand != null) {
                        // Only shows the message for the result code; no further step is started
                        // here.
                        int stringRes = SetLockCommand.getMessageResId(setLockCommand.getResult());
                        showToast(stringRes);
                    }
                    break;
                case HANDLE_SET_NETWORK_TIME_RESULT:
                    SetNetworkTimeCommand networkTimeCommand = (SetNetworkTimeCommand) msg.obj;
                    // Hides the loading indicator and always shows the same text; the command
                    // carried in the message is not read.
                    dismissLoading();
                    showToast(R.string.tip_sync_network_time_and_save);
                    break;
                default:
                    break;
            }
        }
    }

}
