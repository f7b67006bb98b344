/*
 * Lets the user send the phone's current WiFi network name and password to a device through the
 * SmartLink library, then shows a success or failure panel. initView first builds the SmartLink
 * engine and its progress dialog, then registers WifiStateReceiver. That receiver refreshes the
 * SSID label, connect button and password field on each connectivity change, using getCurrentSsid,
 * which also records from saved configurations whether the network needs a password. Pressing
 * connect validates the input and starts the linker; completion and timeout are posted to the UI
 * thread, and onDestroy detaches the listener and receiver.
 */
package com.bravitor.ui.activity.gateway;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.KeyboardUtils;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.WifiUtils;

import drarolin.com.bravitor.R;

import java.util.List;

public class GatewayWifiMatchActivity extends BaseActivity implements View.OnClickListener, com.hiflying.smartlink.OnSmartLinkListener {

    /**
     * Required extra; when the bundle exists but lacks it, the screen finishes before any view or
     * receiver is set up.
     */
    private Gateway gateway;

    private TextView ssidView;
    private EditText passwordInput;
    private Button connectButton;

    private WifiInfo connectedWifi;
    String ssidName;
    List<WifiConfiguration> configuredNetworks;


    private WifiStateReceiver wifiReceiver;

    protected ProgressDialog smartLinkDialog;
    /**
     * Selects the linker in initSmartLink: 8 picks the v7 multicast linker and any other value the
     * v3 sniffer linker. The field is private and no method changes it.
     */
    private int smartLinkType = 8;

    /**
     * Set after a successful start so that another tap on connect does not begin a second session;
     * no method of this class resets it.
     */
    boolean connecting = false;

    private View formPanel;

    private ImageView statusIcon;
    private TextView statusText;
    private View retryPanel;
    private Button closeButton;
    private Button reconfigButton;
    private Button backButton;


    View progressPanel;

    /**
     * Obtained from the application context when the activity object is constructed;
     * getCurrentSsid reads saved network configurations through it.
     */
    private WifiManager wifiManager = (WifiManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    /**
     * Security type of the saved configuration matching the current network, taken from
     * WifiUtils.getSecurityType; it stays -1 until such a match is found.
     */
    int pwdType = -1;
    private boolean needPassword = true;  //WiFi是否需要密码,true为需要密码

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_gateway_wifi_match, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        // Must run before registerReceiver below, because the disconnect branch of
        // WifiStateReceiver calls smartLinkDialog.isShowing() and the dialog is built here.
        initSmartLink();
        getTitleBar().setTitle(R.string.gateway_wifi_match_title);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle does not finish the screen; gateway then stays null and setup
        // continues.
        if (bundle != null) {
            gateway = (Gateway) bundle.getSerializable("EXTRA_GATEWAY");
            if (gateway == null) {
                finish();
                return;
            }
        }

        progressPanel = findViewById(R.id.panel_progress);
        ssidView = (TextView) findViewById(R.id.text_gateway_ssid);
        passwordInput = (EditText) findViewById(R.id.edit_password_input);
        connectButton = (Button) findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(this);

        wifiReceiver = new WifiStateReceiver();
        findViewById(R.id.btn_open_wifi_setting).setOnClickListener(this);

        // The receiver is registered only on the path that did not finish early, which is why
        // onDestroy guards unregisterReceiver.
        registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));//监听网络状态改变

        formPanel = findViewById(R.id.panel_wifi_form);
        bindViews();
    }

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            // Only an active WiFi connection enables connecting; mobile data or no network at all
            // counts as disconnected.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { //wifi网络连接成功
                String ssid = getCurrentSsid();
                ssidView.setText(ssid);
                passwordInput.requestFocus();
                connectButton.setEnabled(true);
            } else {       //wifi网络连接断开
                ssidView.setText(getString(R.string.empty_ssid));
                ssidView.requestFocus();
                connectButton.setEnabled(false);
                // Losing WiFi closes any visible provisioning dialog, which also fires its dismiss
                // listener.
                if (smartLinkDialog.isShowing()) {
                    smartLinkDialog.dismiss();
                }
            }

            // The password field is cleared on every connectivity broadcast; on disconnect,
            // needPassword keeps whatever the last WiFi lookup set.
            if (needPassword) {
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

    /**
     * 当连接上WIFI，获取当前WIFI的SSID
     */
    private String getCurrentSsid() {
        // Returns the current SSID without its surrounding quotes, or an empty string when no
        // connection info exists; as a side effect it updates needPassword, ssidName and pwdType.
        String ssid = "";
        WifiManager wifiManager = (WifiManager) BaseApplication.getApplication().getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            connectedWifi = wifiManager.getConnectionInfo();
            if (connectedWifi != null) {
                ssid = connectedWifi.getSSID();
                configuredNetworks = this.wifiManager.getConfiguredNetworks();
                for (WifiConfiguration config : configuredNetworks) {
                    // Saved SSIDs and the reported SSID are both compared with their double quotes
                    // removed.
                    String ssidStr = config.SSID.replace("\"", "");
                    String currentSsid = connectedWifi.getSSID().replace("\"", "");
                    if (TextUtils.isEmpty(currentSsid) || currentSsid.equalsIgnoreCase(ssidStr)) {
                        if (connectedWifi.getNetworkId() == config.networkId) {
                            // Bit 0 of allowedKeyManagement is WifiConfiguration.KeyMgmt.NONE, so
                            // a saved open network sets needPassword to false and any other saved
                            // network sets it to true. The name must match, ignoring case, and so
                            // must the network id, though an empty current name matches on id
                            // alone.
                            needPassword = !config.allowedKeyManagement.get(0);
                        }
                    }
                    if (currentSsid.length() > 2 && currentSsid.startsWith("\"") && currentSsid.endsWith("\"")) {
                        ssidName = currentSsid.substring(1, currentSsid.length() - 1);
                    } else {
                        ssidName = currentSsid;
                    }
                    //判断是不是已经连接过
                    if (ssidName.equals(ssidStr) && connectedWifi.getNetworkId() == config.networkId) {
                        Logger2.warn("PWD_TYPE : " + WifiUtils.getSecurityType(config));
                        pwdType = WifiUtils.getSecurityType(config);

                    }
                }
                // Android reports a named SSID inside double quotes, so "Office" with quotes
                // becomes Office; a value of two characters or fewer is returned unchanged.
                if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return ssid;
    }

    private void initSmartLink() {
        if (smartLinkType == 8) {
            smartLink = com.hiflying.smartlink.v7.MulticastSmartLinker.getInstance();
        } else {
            smartLink = com.hiflying.smartlink.v3.SnifferSmartLinker.getInstance();
        }
        //页面进行配网操作时的等待窗口
        smartLinkDialog = new ProgressDialog(this);
        smartLinkDialog.setMessage(getString(R.string.now_matching));
        smartLinkDialog.setCanceledOnTouchOutside(false);

        smartLinkDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new WifiMatchNoopClickListener(this));
        smartLinkDialog.setOnDismissListener(new WifiMatchDismissListener(this));
    }

    protected com.hiflying.smartlink.ISmartLinker smartLink;

    /**
     * 界面部分绑定
     */
    private void bindViews() {
        formPanel = findViewById(R.id.panel_wifi_form);
        statusIcon = (ImageView) findViewById(R.id.image_result_status2);
        statusText = (TextView) findViewById(R.id.text_result_status2);
        retryPanel = findViewById(R.id.panel_retry);
        closeButton = (Button) findViewById(R.id.btn_close);
        reconfigButton = (Button) findViewById(R.id.btn_reconfig);
        backButton = (Button) findViewById(R.id.btn_back);

        closeButton.setOnClickListener(this);
        reconfigButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:  //连接WiFi按钮
                startConnect();
                break;

            case R.id.btn_open_wifi_setting:   //打开wifi设置按钮
                Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(settingsIntent);
                break;

            case R.id.btn_back:
            case R.id.btn_close:
                finish();
                break;
            // Reconfiguring switches back to the progress panel and hides the result form.
            case R.id.btn_reconfig:
                showProgressPanel();
                progressPanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void startConnect() {
        // The SSID comes from the label the receiver fills, so it names whichever network the
        // phone is on.
        String ssid = ssidView.getText().toString().trim();
        String password = needPassword ? passwordInput.getText().toString().trim() : "";

        // An empty SSID always fails validation; an empty password fails only when the network
        // needs one, and open networks send an empty string.
        if (TextUtils.isEmpty(ssid) || (needPassword && TextUtils.isEmpty(password))) {
            showToastById(R.string.wifi_match_error_invalid);
            return;
        }

        if (!connecting) {
            try {
                KeyboardUtils.hideKeyboard(connectButton);
                // The cast relies on smartLinkType being 8, so that initSmartLink chose the v7
                // linker; any exception in this block is caught and leaves connecting false.
                com.hiflying.smartlink.v7.MulticastSmartLinker smartLinkV7 = (com.hiflying.smartlink.v7.MulticastSmartLinker) smartLink;
                smartLinkV7.setMixType(2);

                smartLink.setOnSmartLinkListener(this);
                smartLink.setOthers(""); //传入加密key
                // The library takes the password before the SSID; connecting and the dialog are
                // set only after start returns without throwing.
                smartLink.start(BaseApplication.getApplication(), password, ssid); //初始化smartlink

                connecting = true;

                smartLinkDialog.show();//配网的Dialog
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompleted() {
        // The result runnable is posted with runOnUiThread, so the views it updates are touched on
        // the UI thread whichever thread the library calls from.
        runOnUiThread(new WifiMatchDoneRunnable(this));
    }

    @Override
    public void onTimeOut() {
        runOnUiThread(new WifiMatchFailedRunnable(this));
    }

    @Override
    public void onLinked(com.hiflying.smartlink.SmartLinkedModule mDevice) {
        // Reports each linked device's MAC and IP through the osversion_deviceinfo format.
        showToast(getString(R.string.osversion_deviceinfo, mDevice.getMac(), mDevice.getModuleIP()));
    }

    /**
     * Swaps the progress panel for the form panel. Success shows only the close button; failure
     * shows the retry panel and the given message, or the default failure text when the message is
     * empty.
     */
    void showResult(boolean success, String message) {   //显示配网结果
        progressPanel.setVisibility(View.GONE);
        formPanel.setVisibility(View.VISIBLE);
        if (success) {
            statusIcon.setBackgroundResource(R.mipmap.match_result_success);
            statusText.setText(R.string.match_result_success);

            retryPanel.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setBackgroundResource(R.mipmap.match_result_failed);
            if (TextUtils.isEmpty(message)) {
                statusText.setText(R.string.match_result_failed);
            } else {
                statusText.setText(message);
            }
            retryPanel.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses the panel swap done by showResult: progress becomes visible and the form is hidden.
     */
    final void showProgressPanel() {
        progressPanel.setVisibility(View.VISIBLE);
        formPanel.setVisibility(View.GONE);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose retry or exit.
     */
    final void showExitDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setMessage(R.string.gateway_wifi_match_exit_title);
        dialog.setPositiveButton(R.string.btn_retry, new WifiMatchRetryClickListener(this));
        dialog.setNegativeButton(R.string.btn_exit, new WifiMatchDialogClickListener(this));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // smartLink is already set here because initSmartLink runs before any early return in
        // initView; clearing the listener stops later callbacks from reaching the destroyed
        // activity.
        smartLink.setOnSmartLinkListener(null);
        try {
            // Throws when initView finished before registering the receiver, hence the catch.
            unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
