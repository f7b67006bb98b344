/*
 * Joins a lock's Wi-Fi gateway to a network over Bluetooth. A connectivity receiver fills in the
 * current SSID and decides whether a password is needed. attemptConnect checks the input,
 * Bluetooth and location, then sends message 0 to the handler, which restarts the timeout and
 * starts scanning for the lock. Later steps arrive as handler messages: 115 sends the Wi-Fi
 * config, 117 handles the status result with resends, 118 and 119 move the step indicators, 120
 * and 136 upload the SSID to the server, and 121 disconnects. showConnectResult switches to the
 * result view, and onDestroy stops scanning, cancels the timer and disconnects.
 */
package com.bravitor.ui.activity.net.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetStatusCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.RoundProgressBar;
import com.bravitor.customview.TitleBar;
import com.bravitor.customview.UIActivityIndicatorView;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.activity.addlock.AddLockActivity;
import com.bravitor.c01.ui.activity.lockmanager.YJVideoInfoActivity;
import com.bravitor.c01.ui.activity.locksetting.LockSettingActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.KeyboardUtils;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.WifiUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wifi版网关联网
 */
public class WifiJoinNetActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView ssidInput;
    private TextView passwordInput;
    private Button nextButton;
    private BroadcastReceiver connectivityReceiver;
    private BleDevice device;
    Lock lock;
    private String callerName;
    View extraStepView;

    private UIActivityIndicatorView step1Indicator;
    private UIActivityIndicatorView step2Indicator;
    UIActivityIndicatorView step3Indicator;
    private TextView step1Label;
    private TextView step2Label;
    TextView step3Label;
    TextView progressText;
    RoundProgressBar progressBar;

    private View configView;
    private View loadingView;
    private View resultView;
    private View errorView;
    private View layoutContainer;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView tipText;
    private Button finishButton;
    private Button retryButton;
    private Button backButton;

    //网络
    String ssidName;
    private String ssid;
    private String password;
    private WifiInfo wifiInfo;
    List<WifiConfiguration> configuredNetworks;

    /**
     * getCurrentSsid uses this instance for the list of configured networks; it fetches a separate
     * manager to read the connection info.
     */
    private WifiManager wifiManager = (WifiManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    /**
     * Filled in by getCurrentSsid from WifiUtils.getSecurityType when a configured entry matches
     * the current SSID and network id.
     */
    int passwordType = -1;//路由密码格式,-1:未知
    Drawable successIcon;
    private Drawable failIcon;
    /**
     * Counts the resends left when the status result is 0. Case 117 decrements it after each
     * resend, so at most three resends follow the first send.
     */
    private int retryCount = 3;
    /**
     * Set in getCurrentSsid from the configured entry that matches the connection. When it is
     * false, attemptConnect skips the empty-password check and the receiver shows a non-editable
     * placeholder instead.
     */
    private boolean needsPassword = true;

    boolean isWaitingResponse = true;
    int pendingStatus = 0;

    /**
     * Dispatches the join steps by message code on the looper of the thread that constructs the
     * activity.
     */
    WifiJoinHandler handler = new WifiJoinHandler(this);
    // 超时再试，次数/时间/回调
    private TimeoutTimer countdownTimer = new TimeoutTimer(60 * 1000L, 1000L, new WifiJoinNetCountdownListener(this));
    // 连接状态回调
    AbsBleCallback connectionMonitor = new WifiJoinNetResponseCallback(this, this, countdownTimer);

    @Override
    public void initView(View contentView) {
        // A bundle without a lock ends the activity at once. callerName is compared with the
        // simple class names of the screens that can launch this one, and that picks the title and
        // the skip button.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            callerName = bundle.getString("config_wifi");
        }
        titleBar = initTitleBar();
        // bindDevice gives the application's shared device this screen's callback; onStart sets
        // the same callback again.
        bindDevice();
        // When launched from adding a lock or from the video info screen, the right item of the
        // title bar becomes a skip button and the tip layout is shown. When launched from lock
        // settings, the title reads as a change of Wi-Fi.
        if (AddLockActivity.class.getSimpleName().equals(callerName)
                || YJVideoInfoActivity.class.getSimpleName().equals(callerName)) {
            titleBar.setTitle(R.string.wifi_join_title);
            titleBar.setRightType(1);
            final TextView done = (TextView) findViewById(R.id.done);
            done.setText(R.string.wifi_join_skip);
            findViewById(R.id.layout_wifi_tip).setVisibility(View.VISIBLE);
            done.setOnClickListener(new LockManagerClickListener(this));
        } else {
            if (LockSettingActivity.class.getSimpleName().equals(callerName)) {
                titleBar.setTitle(R.string.wifi_change_title);
            } else {
                titleBar.setTitle(R.string.wifi_join_title);
            }
        }
        ssidInput = (TextView) findViewById(R.id.ssid_input);
        passwordInput = (TextView) findViewById(R.id.password_input);
        findViewById(R.id.setting_wifi).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        // The receiver rewrites the SSID and password fields on each connectivity broadcast; it is
        // unregistered in onDestroy.
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        configView = findViewById(R.id.layout_wifi_config);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar_activated);
        progressText = (TextView) findViewById(R.id.percent);
        loadingView = findViewById(R.id.layout_activating);

        extraStepView = findViewById(R.id.layout_progress_three);
        layoutContainer = findViewById(R.id.container);
        // Models other than E20 get the three step indicators. For E20 the third step layout is
        // hidden and the container fills its parent with 80 dp of top padding. initStepViews is
        // not called then, so the step fields stay unset, which is why showRetryView and
        // showConnectResult check extraStepView's visibility first.
        if (!"E20".equals(lock.getModel())) {
            initStepViews();
        } else {
            extraStepView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
            layoutContainer.setPadding(0, dpToPx(80), 0, 0);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutContainer.setLayoutParams(params);
        }
        initResultViews();
    }

    @Override
    public void onClick(View v) {
        // Both result buttons close the activity. Retry goes back to the form. Next hides the tip
        // before the checks in attemptConnect run.
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_go_on:
                finish();
                break;
            case R.id.setting_wifi:// 跳转WiFi设置
                Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(settings);
                break;
            case R.id.next_button://发起连接
                findViewById(R.id.layout_wifi_tip).setVisibility(View.GONE);
                attemptConnect();
                break;
            case R.id.retry:
                showRetryView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        // Clearing queued messages stops pending join steps from touching views after destruction.
        handler.removeCallbacksAndMessages(null);
        // Scanning is stopped only if it is running, and the link is dropped only if it is
        // connected, so a join abandoned midway ends both.
        if (device != null && device.isScanning()) {
            device.stopScan();
        }
        // 取消超时监控
        if (connectionMonitor != null) {
            connectionMonitor.cancelTimer();
        }
        if (device != null && device.isConnected()) {
            device.disconnectByUser();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle opryState) {
        super.onRestoreInstanceState(opryState);
        if (opryState != null) {
            lock = (Lock) opryState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onStart() {
        super.onStart();
        device.setCallback(connectionMonitor);
    }

    /**
     * Switches to the progress layout by hiding the form and the result and showing the loading
     * view, as case 115 needs while the config is sent.
     */
    private void showConfigView() {
        configView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }

    //获取连接的网络名称和加密方式
    private String getCurrentSsid() {
        // Returns the connected SSID without its surrounding quotes, or an empty string when the
        // service or connection info is missing or any exception is thrown. While it walks the
        // configured networks, it also updates needsPassword and passwordType for the entry whose
        // name and network id match the current connection.
        try {
            WifiManager wifiManager = (WifiManager) BaseApplication.getApplication().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String ssid = wifiInfo.getSSID();
                    configuredNetworks = this.wifiManager.getConfiguredNetworks();
                    for (WifiConfiguration config : configuredNetworks) {
                        String name = config.SSID.replace("\"", "");
                        String netW = wifiInfo.getSSID().replace("\"", "");
                        // 当前网络不允许无加密方式时需要密码
                        if ((TextUtils.isEmpty(netW) || netW.equalsIgnoreCase(name))
                                && wifiInfo.getNetworkId() == config.networkId) {
                            // needsPassword becomes false when the matching entry's allowed key
                            // management includes NONE.
                            needsPassword = !config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                        }
                        if (netW.length() > 2 && netW.startsWith("\"") && netW.endsWith("\"")) {
                            ssidName = netW.substring(1, netW.length() - 1);
                        } else {
                            ssidName = netW;
                        }
                        if (ssidName.equals(name) && wifiInfo.getNetworkId() == config.networkId) {
                            Logger2.warn("PWD_TYPE : " + WifiUtils.getSecurityType(config));
                            passwordType = WifiUtils.getSecurityType(config);
                        }
                    }
                    // A reported SSID of "Home" with its quotes has length 6 and comes back as
                    // Home; an SSID without quotes is returned as it is.
                    if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        return ssid.substring(1, ssid.length() - 1);
                    } else {
                        return ssid;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void uploadWifiConfig() {
        // Posts JSON holding the lock's sn and the entered ssid, along with the session token;
        // WifiJoinNetCallback handles the reply.
        String json = buildLockJson();
        HttpClient.post("/app/locks/info/store", UserSession.getToken(), json, new WifiJoinNetCallback(this, this));
    }

    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(connectionMonitor);
    }

    private void initStepViews() {
        loadingView = findViewById(R.id.layout_activating);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar_activated);
        progressText = (TextView) findViewById(R.id.percent);
        step1Label = (TextView) findViewById(R.id.step_1_text);
        step2Label = (TextView) findViewById(R.id.step_2_text);
        step3Label = (TextView) findViewById(R.id.step_3_text);
        step1Indicator = (UIActivityIndicatorView) findViewById(R.id.progress_one);
        step2Indicator = (UIActivityIndicatorView) findViewById(R.id.progress_two);
        step3Indicator = (UIActivityIndicatorView) findViewById(R.id.progress_three);
        step1Indicator.startRefresh();
        step1Indicator.setVisibility(View.VISIBLE);
    }

    private void initResultViews() {
        resultView = findViewById(R.id.layout_wifi_result);
        statusIcon = (ImageView) findViewById(R.id.result_icon);
        statusText = (TextView) findViewById(R.id.wifi_status_text);
        tipText = (TextView) findViewById(R.id.check_wifi_password);
        errorView = findViewById(R.id.layout_status_close);

        finishButton = (Button) findViewById(R.id.btn_go_on);
        retryButton = (Button) findViewById(R.id.retry);
        backButton = (Button) findViewById(R.id.btn_back);

        finishButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Returns an empty string for a null lock or after a JSONException. Besides building the JSON,
     * it also writes the ssid into the lock object.
     */
    private String buildLockJson() {
        if (lock == null) {
            return "";
        }

        String configStr = "";

        JSONObject config = new JSONObject();
        try {
            config.put("sn", lock.getSn());
            config.put("ssid", ssid);
            lock.setSsid(ssid);
            configStr = config.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configStr;
    }

    private void attemptConnect() {
        ssid = ssidInput.getText().toString().trim();
        // The password is read only when the field is focusable. The receiver makes it
        // non-focusable for open networks, and an empty password is used then.
        password = passwordInput.isFocusable() ? passwordInput.getText().toString().trim() : "";

        KeyboardUtils.hideKeyboard(nextButton);
        // getCurrentSsid also refreshes needsPassword, so it has to run before the password check
        // below. Checks go in order: SSID, password, Bluetooth, location. The first failure shows
        // a dialog or toast and stops.
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(getCurrentSsid())) {
            showAlertDialog();
            return;
        }
        if (needsPassword && TextUtils.isEmpty(password)) {
            showToastById(R.string.wifi_join_enter_password);
            return;
        }
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }
        // Message 0 restarts the timeout and starts the BLE scan for this lock.
        handler.sendEmptyMessage(0);
    }

    /**
     * Goes back to the form and resets the steps to their first stage: spinner one running,
     * spinners two and three hidden, and no success icons on the labels.
     */
    private void showRetryView() {
        findViewById(R.id.layout_wifi_tip).setVisibility(View.VISIBLE);
        configView.setVisibility(View.VISIBLE);
        if (extraStepView.getVisibility() == View.VISIBLE) {
            step1Indicator.startRefresh();
            step2Indicator.stopRefresh();
            step3Indicator.stopRefresh();
            step1Indicator.setVisibility(View.VISIBLE);
            step2Indicator.setVisibility(View.GONE);
            step3Indicator.setVisibility(View.GONE);
            step1Label.setCompoundDrawables(null, null, null, null);
            step2Label.setCompoundDrawables(null, null, null, null);
            step3Label.setCompoundDrawables(null, null, null, null);
        }
        resultView.setVisibility(View.GONE);
    }

    private void showAlertDialog() {
        // A dialog is not shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.setGravity(1);
        builder.setTitle(R.string.wifi_join_no_ssid_title);
        builder.setMessage(R.string.wifi_join_no_ssid_message);
        builder.setPositiveButton(R.string.i_know, null);
        builder.show();
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_wifi_join_net, null);
    }

    /**
     * Cancels the monitor's timer, then shows the result view. Success shows only the finish
     * button. Failure hides it, shows the error area and picks a hint by errorCode: 0 gives the
     * password hint, 1 and 3 the no-network hint, and 2 the no-address hint. Codes 100 and 101
     * replace the title with the timeout or server-failure text and hide the hint.
     */
    void showConnectResult(boolean success, int errorCode) {
        connectionMonitor.cancelTimer();
        findViewById(R.id.layout_wifi_tip).setVisibility(View.GONE);
        configView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        // 停止步骤进度动画
        if (extraStepView.getVisibility() == View.VISIBLE) {
            step1Indicator.stopRefresh();
            step2Indicator.stopRefresh();
            step3Indicator.stopRefresh();
        }
        if (success) {
            statusIcon.setBackgroundResource(R.mipmap.ic_success);
            statusText.setText(R.string.wifi_join_success);
            errorView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setBackgroundResource(R.mipmap.ic_fail);
            errorView.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            statusText.setText(R.string.wifi_join_fail);
            switch (errorCode) {
                case 0: {
                    tipText.setText(R.string.wifi_join_fail_password);
                    break;
                }
                case 1: {
                    tipText.setText(R.string.wifi_join_fail_no_network);
                    break;
                }
                case 2: {
                    tipText.setText(R.string.wifi_join_fail_no_address);
                    break;
                }
                case 3: {
                    tipText.setText(R.string.wifi_join_fail_no_network);
                    break;
                }
                case 100: {
                    statusText.setText(R.string.wifi_join_timeout);
                    tipText.setVisibility(View.GONE);
                    break;
                }
                case 101: {
                    statusText.setText(R.string.wifi_join_server_fail);
                    tipText.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * dp转为px
     */
    private int dpToPx(float dpValue) {
        // Multiplies by the screen density and adds 0.5 so the int cast rounds to the nearest
        // value. For example, 80 dp at density 2.0 is 160.5, which becomes 160 px.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * On Wi-Fi, the SSID field is filled from getCurrentSsid, which has just updated
     * needsPassword; otherwise it shows the empty-SSID text. The password field is then cleared or
     * set to a non-focusable placeholder, so each broadcast drops any password already typed.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ssidInput.setText(getCurrentSsid());
                passwordInput.requestFocus();
            } else {
                ssidInput.setText(R.string.empty_ssid);
                ssidInput.requestFocus();
            }
            if (needsPassword) {
                passwordInput.setText("");
                passwordInput.setFocusable(true);
                passwordInput.setFocusableInTouchMode(true);
            } else {
                passwordInput.setText(R.string.wifi_no_need_psw);
                passwordInput.setFocusable(false);
                passwordInput.setFocusableInTouchMode(false);
            }
        }
    }

    class WifiJoinHandler extends Handler {
        private WeakReference<WifiJoinNetActivity> activityRef;

        public WifiJoinHandler(WifiJoinNetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both icons are loaded and given bounds before the switch on every message, because
            // setCompoundDrawables draws only drawables that have bounds set; cases 118 and 119
            // rely on this.
            successIcon = getResources().getDrawable(R.mipmap.match_wifi_success);
            failIcon = getResources().getDrawable(R.mipmap.match_wifi_error);
            successIcon.setBounds(0, 0, successIcon.getMinimumWidth(), successIcon.getMinimumHeight());
            failIcon.setBounds(0, 0, failIcon.getMinimumWidth(), failIcon.getMinimumHeight());

            switch (msg.what) {
                case 0:// 开始扫描蓝牙
                    if (connectionMonitor != null) {
                        // Restarts the timeout window before scanning for the lock over BLE.
                        connectionMonitor.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                case 4:// 开始发送配网
                    // The loading dialog shown here is dismissed by case 115, which is queued
                    // behind this message.
                    showLoadingDialog();
                    sendEmptyMessage(115);
                    break;
                case 5:// 设置时间失败
                    dismissLoadingDialog();
                    ((SetNetworkTimeCommand) msg.obj).getResult();
                    showToast("设置时间失败");
                    break;
                case 115:// 发送配网信息
                    showConfigView();
                    dismissLoadingDialog();
                    try {
                        // The config is sent only when the ssid is non-empty and the API level is
                        // at least KITKAT. An exception from the send is printed, and the progress
                        // view stays on screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ssid.length() > 0) {
                            Logger2.warn("wifi配置：ssid: " + ssid);
                            BleCommands.sendWifiConfig(ssid, password);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 117:// 配网结果，失败时重发配网
                    dismissLoadingDialog();
                    // The status command carries the gateway's join result; the timer is cancelled
                    // before that result is handled.
                    int result = ((SetStatusCommand) msg.obj).getResult();
                    if (connectionMonitor != null) {
                        connectionMonitor.cancelTimer();
                    }
                    // Result 0 resends while retries remain (not on E20), decrementing after each
                    // send. The timer cancelled above is restarted for the resend. Any
                    // non-zero result goes straight to the failure view with that code.
                    if (result == 0) {
                        // With retryCount at 3, four result-0 replies in a row give three resends
                        // (3, 2, 1, 0) and then the failure view with code 0. E20 fails on the
                        // first 0.
                        if (retryCount > 0 && !"E20".equals(lock.getModel())) {
                            if (connectionMonitor != null) {
                                connectionMonitor.restartTimer();
                            }
                            handler.sendEmptyMessage(115);
                            retryCount--;
                        } else {
                            showConnectResult(false, result);
                        }
                    } else {
                        showConnectResult(false, result);
                    }
                    break;
                case 118:// 第一步完成
                    // Case 118 advances to step two and case 119 to step three. Both use the step
                    // fields that initStepViews sets only for models other than E20.
                    step1Indicator.stopRefresh();
                    step1Indicator.setVisibility(View.GONE);
                    step2Indicator.startRefresh();
                    step2Indicator.setVisibility(View.VISIBLE);
                    step1Label.setCompoundDrawables(null, null, successIcon, null);
                    break;
                case 119:// 第二步完成
                    step2Indicator.stopRefresh();
                    step2Indicator.setVisibility(View.GONE);
                    step3Indicator.startRefresh();
                    step3Indicator.setVisibility(View.VISIBLE);
                    step2Label.setCompoundDrawables(null, null, successIcon, null);
                    break;
                case 120:// 上传配网信息
                    // Case 120 and case 136 both upload the SSID; the HTTP reply goes to
                    // WifiJoinNetCallback.
                    uploadWifiConfig();
                    break;
                case 121:// 入网成功
                    dismissLoadingDialog();
                    if (device != null) {
                        Logger2.warn("wifi版网关入网成功,主动断开蓝牙");
                        // After a successful join the Bluetooth link is closed; this case does not
                        // switch to the result view.
                        device.disconnectByUser();
                    }
                    break;
                case 136:// 上传配网信息
                    uploadWifiConfig();
                    break;
                default:
                    break;
            }
        }
    }
}
