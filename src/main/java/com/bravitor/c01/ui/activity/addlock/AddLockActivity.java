/*
 * Screen that binds a lock to the signed-in account and then runs a Bluetooth sequence on the
 * shared device from BaseApplication, steered by messages on AddLockHandler. The lock arrives as a
 * serialized extra and is updated in place as results come back. Server replies go to callback
 * objects that receive this activity, and those objects can call back into the package-visible
 * methods such as unfreezeUser, getSessionKey, getServerTime and reportServerSignature. The
 * Bluetooth callback is registered on every resume and detached in onPause only while finishing;
 * its timer is restarted before each Bluetooth step and cancelled when a step ends. The
 * time-failure and permission-failure paths and cleanup all call deleteUserInfo while deleteOnFail
 * is true.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.DeviceInfoCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.PasswordCommand;
import com.bravitor.c01.c.command.SetLockCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.LockBoundEvent;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.event.ThirdLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.KeyboardUtils;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.ui.activity.lockmanager.YJVideoInfoActivity;
import com.bravitor.c01.ui.activity.net.DetectionNetModuleActivity;
import com.bravitor.c01.ui.activity.net.nbiot.NbIotNetActivity;
import com.bravitor.ui.activity.net.wifi.WifiJoinNetActivity;
import com.bravitor.c01.ui.activity.net.zigbee.ZigbeeInstructActivity;
import com.bravitor.c01.ui.activity.net.zigbee.ZigbeeNetActivity;
import com.bravitor.c01.ui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a lock: binds it to the account, reads its passwords and device information and stores them.
 */
public class AddLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The lock being added; read from the EXTRA_LOCK extra in initView and then updated with the
     * remark, device information and network state before it is sent to the server or handed to
     * the next screen or event.
     */
    Lock lock;
    /**
     * Created during field initialisation on the UI thread, so its messages run on the main
     * looper; the Bluetooth steps are chained through its message codes.
     */
    AddLockHandler handler = new AddLockHandler(this);
    /**
     * Package-visible so the callback classes can change it; while true, the time and permission
     * failures and cleanup remove this lock's server-side user information.
     */
    boolean deleteOnFail = true;
    private View lockInfoView;
    private EditText remarkEdit;
    private Button nextButton;
    private View bottomView;
    private TextView statusText;
    private TextView helpText;
    private Button actionButton;
    private Button skipButton;
    private TextView snText;
    private PopupWindow popupWindow;
    /**
     * Buffer for passwords streamed from the lock; created or cleared at message 31 and written to
     * the database when the last password arrives.
     */
    private ArrayList<Password> passwords;
    private boolean running = false;
    /**
     * Shared device from BaseApplication, fetched again on every resume so this screen always
     * holds the current instance.
     */
    BleDevice deviceManager;
    /**
     * Besides receiving Bluetooth events, this callback owns the step timer that is restarted
     * before each step and cancelled on completion or failure.
     */
    AbsBleCallback deviceCallback = new AddLockBleCallback(this, this);

    /**
     * HTTP service signature related to the device
     */
    final void postServiceSign() {
        if (lock == null) {
            Logger2.error("httpPostAuthenticationSuccessForDeviceSign, extra_lock = null");
            return;
        }

        // The serial becomes the last path segment; AddLockAuthCallback handles the reply.
        String uri = "/secure/consultation/service/sign/" + lock.getSn();
        HttpClient.get(uri, UserSession.getToken(), new AddLockAuthCallback(this, this));
    }

    /**
     * Save the door lock to the cloud
     */
    private void storeLockInfo() {
        // Called from message 41 after handleDeviceInfo has merged the version fields, so the
        // upload carries the full record.
        showLoadingDialogWithText(R.string.wait_to_get_password);
        String path = "/app/locks/info/store";
        // lockToJson returns an empty string for a null lock or a failed put, and that string is
        // still posted.
        final String params = lockToJson();
        HttpClient.post(path, UserSession.getToken(), params,
                new ClearCallback(this, this));
    }

    private void initLockViews() {
        lockInfoView = findViewById(R.id.lock_info);
        lockInfoView.setVisibility(View.VISIBLE);

        remarkEdit = (EditText) findViewById(R.id.remark);
        snText = (TextView) findViewById(R.id.sn);

        // Type 1 locks show their serial unchanged; for the others the model code inside
        // characters 3 to 6 is rewritten for display.
        if (lock != null) {
            if (lock.getDevice_type() == 1) {
                snText.setText(lock.getShowSn());
            } else {
                String sn = lock.getShowSn();
                // substring(3, 7) needs a display serial of at least seven characters; for example
                // "ABC530XYZ" gives mark "530X", which contains "530", so replaceFirst yields
                // "ABC503XYZ". Only the first matching branch in this order is applied.
                String mark = sn.substring(3, 7);
                if (mark.contains("530")) {
                    sn = sn.replaceFirst("530", "503");
                } else if (mark.contains("531")) {
                    sn = sn.replaceFirst("531   ", "503-NB");
                } else if (mark.contains("532")) {
                    sn = sn.replaceFirst("532   ", "503-NT");
                } else if (mark.contains("533")) {
                    sn = sn.replaceFirst("533   ", "503-NM");
                } else if (mark.contains("534")) {
                    sn = sn.replaceFirst("534   ", "503-NU");
                } else if (mark.contains("C30")) {
                    sn = sn.replaceFirst("C30", "C3");
                } else if (mark.contains("C32")) {
                    sn = sn.replaceFirst("C32", "C3");
                } else if (mark.contains("E20")) {
                    sn = sn.replaceFirst("E20", "E2");
                }
                // Only the label changes; the lock keeps its original serial for every server
                // call.
                snText.setText(sn);

            }
        }

        nextButton = (Button) findViewById(R.id.bt_my_lock_register_again);
        nextButton.setOnClickListener(this);

    }

    @Override
    public void initView(View parentView) {

        // The lock must be set here before initLockViews and setDeviceModel read it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
        }
        TitleBar bar = initTitleBar();
        bar.setTitle(R.string.bind_device);
        bar.setStyle(1);
        initLockViews();
        initButtons();
        initPopup();
        // Passes this lock's model to BaseApplication.
        BaseApplication.setDeviceModel(lock.getModel());
    }

    /**
     * Register device listener
     */
    private void registerDeviceCallback() {
        // Runs from onResume, so the callback is attached again whenever this screen returns to
        // the front after another screen has used the shared device.
        deviceManager = BaseApplication.getDevice();
        deviceManager.setCallback(deviceCallback);
    }

    private void initPopup() {
        // Popup buttons route back into onClick, where they dismiss the popup and open the NB-IoT
        // or Zigbee network screen.
        final View view = View.inflate(this, R.layout.menu_add_devices, null);
        view.findViewById(R.id.wifi_net_btn).setOnClickListener(this);
        view.findViewById(R.id.iot_net_btn).setOnClickListener(this);
        view.findViewById(R.id.menu_close_btn).setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A non-null background lets the focusable popup close when touched outside.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
    }

    private void initButtons() {
        bottomView = findViewById(R.id.bottom);
        // The result panel stays hidden until showBindResult reports success.
        bottomView.setVisibility(View.GONE);

        statusText = (TextView) findViewById(R.id.status);
        helpText = (TextView) findViewById(R.id.help);
        //Tell the user the configuration instructions
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.setOnClickListener(this);

        actionButton = (Button) findViewById(R.id.btn_go);
        actionButton.setOnClickListener(this);

        skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);

    }

    /**
     * Change lock information to Json
     *
     * @return JSON
     */
    private String lockToJson() {
        // Full upload body for storeLockInfo; the keys are the server's field names, so for
        // example vid_ver carries the video software version stored on the lock.
        String json = "";
        if (lock == null) {
            return "";
        }

        JSONObject request = new JSONObject();
        try {
            request.put("sn", lock.getSn());
            request.put("remark", lock.getRemark());
            request.put("imei", lock.getImei());
            request.put("zb_mac", lock.getZb_mac());
            request.put("ble_mac", lock.getBle_mac());
            request.put("hw_ver", lock.getHw_ver());
            request.put("sw_ver", lock.getSw_ver());
            request.put("zb_ver", lock.getZb_ver());
            request.put("nb_ver", lock.getNb_ver());
            request.put("tp_ver", lock.getTp_ver());
            request.put("ble_ver", lock.getBle_ver());
            request.put("finger_ver", lock.getFinger_ver());
            request.put("models", lock.getModels());
            request.put("model", lock.getModel());
            request.put("wifi_ver", lock.getWifi_ver());
            request.put("vid_ver", lock.getVideo_sw_version());
            json = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    //add the success of the user to pop up the dialog box

    private void showConfirmDialog() {
        // The isFinishing guard stops the dialog from being shown on a screen that is already
        // closing; confirming goes to PasswordManagerClickListener.
        if (!isFinishing()) {
            CustomDialogBuilder dialog = new CustomDialogBuilder(this);
            dialog.init();
            dialog.setType(1);
            dialog.setMessage(R.string.hint_update_pwd);
            dialog.setPositiveButton(R.string.confirm, new PasswordManagerClickListener(this));
            dialog.show();
        }
    }

    /**
     * Release the device connection and, if enabled, delete the user information on the server
     */
    final void cleanup() {
        // Disconnects and dismisses the loading dialog before deleteUserInfo runs, because
        // deleteUserInfo shows its own loading dialog.
        if (deviceManager != null) {
            deviceManager.disconnect();
        }
        dismissLoadingDialog();

        if (deviceCallback != null) {
            // Stops the step timer so a pending timeout cannot fire after cleanup.
            deviceCallback.cancelTimer();
        }

        if (deleteOnFail) {
            deleteUserInfo();
            Logger2.warn("delLtmkaddFail");
        }
    }

    /**
     * Check the input and bind the door lock on the server
     */
    private void submitRemark() {
        // Checks run in order: network, Bluetooth, location, remark. The first check that fails
        // shows its toast and stops the submit.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // Only locks whose device_type is not 1 need Bluetooth and location enabled.
        boolean ble = false;
        if (lock.getDevice_type() != 1) {
            ble = true;
        }
        if (ble && !BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.open_ble);
            return;
        }
        //检测是否具有位置服务权限
        if (ble && !LocationUtil.isLocationEnabled()) {
            showToastById(R.string.open_location);
            return;
        }
        String remark = remarkEdit.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            showToastById(R.string.please_input_door_name);
            return;
        }
        String model = lock.getShowSn().substring(3, 7);
        String filter = model.toLowerCase();
        // The trimmed remark is stored on the lock before binding so that lockToBindJson sends it.
        lock.setRemark(remark);
        KeyboardUtils.hideKeyboard(nextButton);
        bindDevice();
    }

    /**
     * Lock information for binding the device as JSON
     *
     * @return JSON
     */
    private String lockToBindJson() {
        // Only serial, type, model and remark go to the bind call; the version fields are sent
        // later by lockToJson.
        String json = "";
        if (lock == null) {
            return "";
        }

        JSONObject request = new JSONObject();
        try {
            request.put("sn", lock.getSn());
            request.put("device_type", lock.getDevice_type());
            request.put("model", lock.getModel());
            request.put("remark", lock.getRemark());

            json = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Close PopUpWindow
     */
    private void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();

        // Restores full window opacity after the popup closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (deviceCallback != null)
            deviceCallback.cancelTimer();

        // Removing every pending message stops a queued step from running on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finishing screen hands the shared device back before the next screen resumes.
        if (isFinishing() && deviceManager != null) {
            deviceManager.setCallback(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDeviceCallback();
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.sigin_up, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * 解冻用户
     */
    final void unfreezeUser() {
        showLoadingDialogWithText(R.string.defreeze_user);
        // The path joins the current uid and the lock serial; BindUserCallback handles the reply.
        final String path = "/app/lock/users/unfrozen/"
                + UserSession.getUid() + "/" + lock.getSn();
        HttpClient.post(path, UserSession.getToken(), "", new BindUserCallback(this, this));
    }

    /**
     * bind equipment
     */
    private void bindDevice() {
        // First server step after submitRemark; CheckLockBindedCallback receives the result.
        String path = "/app/pro/bindDevice";
        final String params = lockToBindJson();
        HttpClient.post(path, UserSession.getToken(), params, new CheckLockBindedCallback(
                this, this));
    }

    /**
     * 删除后台维护的钥匙和用户信息
     */
    final void deleteUserInfo() {
        // Does nothing for a null lock; otherwise shows a loading dialog and posts an empty body,
        // and DeleteLockCallback handles the reply.
        if (lock == null) {
            return;
        }
        showLoadingDialog();

        String path = "/app/lock/users/delete/info/" + lock.getSn();
        HttpClient.post(path, UserSession.getToken(), "", new DeleteLockCallback(
                this, this));
    }


    /**
     * 从互联网拉时间
     */
    final void getServerTime() {
        Logger2.info("Get server time");
        String url = "/app/app-user/system/time";
        // Message 3 expects the time as a Long in msg.obj.
        HttpClient.get(url, UserSession.getToken(), new GetTimeCallback(
                AddLockActivity.this, this));
    }

    /**
     * Get door lock LTMK
     */
    final void getSessionKey() {
        if (lock == null) {
            Logger2.error("httpGetLTMK时,extra_lock = null");
            return;
        }

        // Fetches the session key for this serial; GetLtmkCallback handles the reply.
        String path = "/secure/session/key/" + lock.getSn();
        HttpClient.get(path, UserSession.getToken(), new GetLtmkCallback(
                this, this));
    }


    /**
     * 获取服务器证书
     */
    final void getServerCertificate() {
        if (lock == null) {
            Logger2.error("Get the server certificate, extra_lock = null");
            return;
        }

        // Fetches the certificate for this serial; SecureCertificateCallback handles the reply.
        String url = "/secure/certificate/" + lock.getSn();
        HttpClient.get(url, UserSession.getToken(), new SecureCertificateCallback(
                AddLockActivity.this, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // Looks up the non-super passwords stored for this user and lock; with none, the
                // screen just closes.
                List<Password> list = DBHelper.getInstance().queryPasswordsWithoutSuper
                        (UserSession.getUid(), lock.getSn());
                if (list == null || list.isEmpty()) {
                    //无添加密码则返回
                    finish();
                } else {
                    //查看是否有初始密码
                    boolean hasOriginalPwd = false;
                    for (int i = 0; i < list.size(); i++) {
                        Password password = list.get(i);
                        // Only the first password whose code is "12345678" gets the
                        // original-password label and is saved; finding one shows the confirm
                        // dialog instead of closing.
                        if ("12345678".equals(password.getCode())) {
                            hasOriginalPwd = true;
                            password.setRemark(getResources().getString(R.string.original_pwd));
                            DBHelper.getInstance().updatePassword(password);
                            break;
                        }
                    }
                    if (hasOriginalPwd) {
                        showConfirmDialog();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.btn_go:
                if (lock == null) {
                    Logger2.error("After adding a door lock, when entering the network, null = extra_lock");
                    return;
                }
                Bundle argd = new Bundle();
                // Type 1 locks are marked with in_net 0 and handed on through ThirdLockHolder
                // without opening a network screen.
                if (lock.getDevice_type() == 1) {
                    lock.setIn_net(0);

                    EventBus.getDefault().post(new ThirdLockHolder(lock));
                    finish();
                } else {
                    argd.putSerializable("EXTRA_LOCK", lock);
                    argd.putString("config_wifi", AddLockActivity.class.getSimpleName());

                    if ("C32".equals(lock.getModel()) || "C30".equals(lock.getModel()) || "TU1".equals(lock.getModel())) {
                        // Before the Wi-Fi join screen the shared device is disconnected, its scan
                        // stopped, and then released.
                        if (deviceManager != null) {
                            if (deviceManager.isConnected()) {
                                deviceManager.disconnect();
                            }

                            if (deviceManager.isScanning()) {
                                deviceManager.stopScan();
                            }

                            deviceManager.release();
                        }

                        openActivity(WifiJoinNetActivity.class, argd);
                        finish();
                    } else if ("E20".equals(lock.getModel())) {
                        openActivity(YJVideoInfoActivity.class, argd);
                        finish();
                    } else if ("U1".equals(lock.getModel())) {
                        // U1 locks repeat the skip button's original-password check instead of
                        // opening a network screen.
                        List<Password> list2 = DBHelper.getInstance().queryPasswordsWithoutSuper
                                (UserSession.getUid(), lock.getSn());
                        if (list2 == null || list2.isEmpty()) {
                            //无添加密码则返回
                            finish();
                        } else {
                            //查看是否有初始密码
                            boolean hasOriginalPwd = false;
                            for (int i = 0; i < list2.size(); i++) {
                                Password password = list2.get(i);
                                if ("12345678".equals(password.getCode())) {
                                    hasOriginalPwd = true;
                                    password.setRemark(getResources().getString(R.string.original_pwd));
                                    DBHelper.getInstance().updatePassword(password);
                                    break;
                                }
                            }
                            if (hasOriginalPwd) {
                                showConfirmDialog();
                            } else {
                                finish();
                            }
                        }
                    } else {

                        // Any other model goes to the network-module detection screen with the
                        // lock and the caller name.
                        openActivity(DetectionNetModuleActivity.class, argd);
                        finish();
                    }
                }

                break;
            case R.id.bt_my_lock_register_again:
                // The bind flow starts only from this button.
                submitRemark();
                break;
            case R.id.help:
                openActivity(ZigbeeInstructActivity.class);
                break;
            case R.id.iot_net_btn:
                dismissPopup();
                // Both network choices pass the lock under the same EXTRA_LOCK key and close this
                // screen.
                Bundle nbArg = new Bundle();
                nbArg.putSerializable("EXTRA_LOCK", lock);
                openActivity(NbIotNetActivity.class, nbArg);
                finish();
                break;
            case R.id.wifi_net_btn:
                dismissPopup();
                Bundle zbArg = new Bundle();
                zbArg.putSerializable("EXTRA_LOCK", lock);
                openActivity(ZigbeeNetActivity.class, zbArg);
                finish();
                break;
            case R.id.menu_close_btn:
                dismissPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Show the result view after the lock has been bound
     */
    void showBindResult(boolean success) {
        // The timer is cancelled whether or not binding succeeded.
        if (deviceCallback != null) {
            deviceCallback.cancelTimer();
        }
        if (success) {
            lockInfoView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            // U1 is checked first, so a U1 lock gets this layout and no LockBoundEvent even if its
            // type is 1.
            if ("U1".equals(lock.getModel())) {
                statusText.setVisibility(View.GONE);
                helpText.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                actionButton.setText(R.string.confirm);
            } else if (lock.getDevice_type() == 1) {
                // Only type 1 locks post LockBoundEvent here.
                EventBus.getDefault().post(new LockBoundEvent());
                statusText.setVisibility(View.INVISIBLE);
                helpText.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.GONE);
                actionButton.setText(R.string.done);
            } else if ("C32".equals(lock.getModel()) || "C30".equals(lock.getModel()) || "TU1".equals(lock.getModel())
                    || "E20".equals(lock.getModel())) {
                statusText.setVisibility(View.INVISIBLE);
                helpText.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.GONE);
                actionButton.setText(R.string.done);
            }
        }
    }

    /**
     * Collect a password read from the lock; after the last one all passwords are saved
     */
    private void savePassword(PasswordCommand command) {
        if (command == null) {
            return;
        }
        // Every field of the command is copied into a new Password for the current user and this
        // lock.
        String code = command.getPasswordNumber();
        Password password = new Password();
        password.setUid(UserSession.getUid());
        password.setCode(code);
        password.setPassword_id(command.getPasswordType());
        Logger2.info("Get a password --- id : " + command.getPasswordType());
        password.setType(command.getValidType());
        password.setWeekday(command.getStatusType());
        password.setPush_type(command.getPasswordIndex());
        password.setRemain_count(command.getValue());
        password.setStart_time(command.getStartTime());
        password.setEnd_time(command.getEndTime());
        password.setSn(lock.getSn());
        // A remark already stored for the same password type is kept so that local names survive
        // the full replace done below.
        List<Password> list = DBHelper.getInstance().queryPasswords(UserSession.getUid(), lock.getSn(), command.getPasswordType());
        if (list != null && !list.isEmpty()) {
            password.setRemark(list.get(0).getRemark());
            passwords.add(password);
        } else {
            passwords.add(password);
        }
        // A password id of 0 marks the last password; for example, if the lock sends ids 2, 1 and
        // then 0, the list is saved after the third.
        if (command.getPasswordId() == 0) {
            if (deviceCallback != null) {
                deviceCallback.cancelTimer();
            }
            dismissLoadingDialog();
            Logger2.info("Last password!!");
            // All stored passwords for this user and lock are deleted and replaced by the buffer,
            // and message 40 then reads the device information.
            DBHelper.getInstance().deletePasswords(UserSession.getUid(), lock.getSn());
            DBHelper.getInstance().insertPasswords(passwords);
            handler.sendEmptyMessage(40);
        } else {
            if (deviceCallback != null) {
                // Not the last one, so the timer restarts to wait for the next password.
                deviceCallback.restartTimer();
            }
        }
    }

    /**
     * 处理门锁信息
     */
    private void handleDeviceInfo(DeviceInfoCommand command) {
        // Runs before the null check, so the command is logged even when lock is null.
        Logger2.error("AddLockActivity GetDeviceInfoCommand = " + command.toString());
        String appVersion = command.getAppVersion();
        int channel = command.getChannel();
        String firmwareVersion = command.getFirmwareVersion();
        String hardwareVersion = command.getHardwareVersion();
        String kernelVersion = command.getKernelVersion();
        String systemVersion = command.getSystemVersion();
        String serialNo = command.getSerialNo();
        String modelVersion = command.getModelVersion();
        if (lock != null) {
            // Fields land in lock columns with other names: app version in Ble_ver, channel as
            // text in Hw_ver, firmware in Nb_ver, hardware in Zb_ver, system in Finger_ver, kernel
            // in Tp_ver, serial in Sw_ver and model version in Wifi_ver; lockToJson uploads them
            // under those column keys.
            lock.setBle_ver(appVersion);
            lock.setHw_ver("" + channel);
            lock.setNb_ver(firmwareVersion);
            lock.setZb_ver(hardwareVersion);
            lock.setFinger_ver(systemVersion);
            lock.setTp_ver(kernelVersion);
            lock.setSw_ver(serialNo);
            lock.setWifi_ver(modelVersion);
            // Only extended replies add the subtype, the MCU version and the BLE version.
            if (command.extended) {
                lock.setBattery1(String.valueOf(command.getDeviceSubtype()));
                lock.setVideo_sw_version(command.getMcuVersion());
                lock.setVideo_hw_version(command.getBleVersion());
            }
            // The lock is saved locally and posted as SecondLockHolder before storeLockInfo
            // uploads it.
            DBHelper.getInstance().insertLock(lock);
            EventBus.getDefault().post(new SecondLockHolder(lock));
        }
    }

    /**
     * Report the secondary certificate
     */

    final void reportSecondCertificate(String secondCertificate, String deviceCertificate,
                                       String sign, String random) {
        // Logs and returns without a request when lock is null.
        if (lock == null) {
            Logger2.error("Report the secondary certificate, extra_lock = null");
            return;
        }

        String uri = "/sign/device/second/certificate/" + lock.getSn();

        JSONObject params = new JSONObject();
        String json = "";
        try {
            params.put("second_certificate", secondCertificate);
            params.put("device_certificate", deviceCertificate);//Equipment certificate
            params.put("sign1", sign);
            params.put("random2", random);
            // If building the body fails, an empty string is still posted.
            json = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(uri, UserSession.getToken(), json, new SecondCertificateSignCallback(
                this, this));
    }

    /**
     * Posts the server public-key signature and random A for this serial; PublicKeySignCallback
     * handles the reply, and a failed JSON build posts an empty body.
     */
    void reportServerSignature(String servicePublicSign, String randomA) {
        if (lock == null) {
            Logger2.error("Report the server public key signature, extra_lock = null");
            return;
        }

        String uri = "/secure/consultation/device/sign/" + lock.getSn();
        JSONObject params = new JSONObject();
        String json = "";
        try {
            params.put("service_public_sign_a", servicePublicSign);
            params.put("random_a", randomA);
            json = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(uri, UserSession.getToken(), json, new PublicKeySignCallback(
                this, this));
    }

    /**
     * process message
     */
    class AddLockHandler extends Handler {

        private final WeakReference<AddLockActivity> activity;

        public AddLockHandler(AddLockActivity activity) {
            this.activity = new WeakReference<AddLockActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // Chains shown here: 2 leads to 31, 4 leads to 6, 31 reads passwords that arrive one
            // by one as 32, and the last password or a 33 failure leads to 40, whose reply 41
            // merges and uploads the device information.
            switch (msg.what) {
                case 0:
                    // start looking for the lock
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    // The scan is started for this lock with the step timer already running.
                    deviceManager.startScanForLock(lock);
                    break;

                case 2:
                    // setting the password failed, read the passwords anyway
                    SetPasswordCommand command1 = (SetPasswordCommand) msg.obj;
                    int result1 = command1.getResult();
                    showToastById(SetPasswordCommand.getMessageResId(result1));
                    sendEmptyMessage(31);
                    break;

                case 3:
                    // set the clock of the lock
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }

                    showLoadingDialogWithText(R.string.checking_ltmk_available);
                    // msg.obj must hold a Long, which is unboxed into the time sent to the lock.
                    BleCommands.setTime(((Long) msg.obj).longValue());
                    break;

                case 4:
                    sendEmptyMessage(6);
                    break;

                case 5:
                    // setting the time failed
                    dismissLoadingDialog();
                    showToastById(R.string.adjust_time_fail);

                    if (deleteOnFail) {
                        deleteUserInfo();
                        Logger2.warn("delLtmkMSG_SET_TIME_FAIL");
                    }
                    break;

                case 6:
                    // add the user permission to the lock
                    showLoadingDialogWithText(R.string.add_permkey_to_device_and_service);
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    // Sends the current uid and the lock's dev_code together with fixed arguments
                    // for the permission.
                    BleCommands.sendPermission(1, UserSession.getUid(),
                            1, 63, "1970-01-01 08:00:00",
                            "2100-12-31 23:59:59", lock.getDev_code());
                    break;

                case 8:
                    // adding the permission failed
                    dismissLoadingDialog();
                    SetLockCommand cmd = (SetLockCommand) msg.obj;
                    // A null command skips the toast, but the server cleanup below still runs.
                    if (cmd != null) {
                        showToastById(SetLockCommand.getMessageResId(cmd.getResult()));
                    }
                    if (deleteOnFail) {
                        deleteUserInfo();
                        Logger2.warn("delLtmkCmdMessage.MSG_ADD_PERMISSION_FAIL");
                    }
                    break;

                case 31:
                    // read the passwords of the lock
                    if (passwords == null) {
                        passwords = new ArrayList<Password>();
                    } else {
                        passwords.clear();
                    }

                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }

                    showLoadingDialogWithText(R.string.get_passwords);
                    BleCommands.syncPassword(UserSession.getUid());
                    break;

                case 32:
                    // one password received
                    PasswordCommand command = (PasswordCommand) msg.obj;
                    if (command != null) {
                        // Null commands are ignored and no reply timer is touched.
                        savePassword(command);
                    }
                    break;

                case 33:
                    // reading the passwords failed
                    PasswordCommand command2 = (PasswordCommand) msg.obj;
                    // A null failure command ends the chain here; otherwise the device information
                    // is still read after the toast.
                    if (command2 != null) {
                        int result2 = command2.getResult();
                        showToastById(LoginCommand.getErrorRes(result2));
                        sendEmptyMessage(40);
                    }
                    break;

                case 40:
                    // read the device information
                    showLoadingDialogWithText(R.string.get_device_info);
                    BleCommands.syncDeviceInfo();
                    break;

                case 41:
                    DeviceInfoCommand command3 = (DeviceInfoCommand) msg.obj;
                    if (command3 != null) {
                        // Device information is merged and saved before the upload; a null reply
                        // shows a failure toast and nothing is stored.
                        handleDeviceInfo(command3);
                        storeLockInfo();
                    } else {
                        Logger2.error("When the door lock is added, the get lock information is returned successfully, but the data is null");
                        showToastById(R.string.addfailserver);
                    }
                    break;

                case 42:
                    Logger2.error("When the door lock is added, the acquisition of the door lock information fails to be returned, and the door lock information is continuously reported");
                    // This failure only shows a toast; no cleanup or retry is started here.
                    showToastById(R.string.addfailserver);
                    break;

                default:
                    break;
            }
        }
    }


}
