/*
 * Sends the phone's Wi-Fi name and password to a gateway module through a SmartLink linker and
 * reports the outcome. bindViews builds the linker and the progress dialog, binds the fields and
 * registers NetworkChangeReceiver. The receiver fills in the current SSID and enables the connect
 * button only while the phone is on Wi-Fi. startConfig validates the input and starts the linker;
 * completion runs SuccessRunnable and timeout runs FailureRunnable on the UI thread. Closing the
 * progress dialog by any path stops the linker through DismissListener, and the connecting flag
 * blocks a second start while one is running.
 */
package com.bravitor.c01.pairing;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.pulllist.Callback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.KeyboardUtils;
import com.bravitor.c01.util.WifiUtils;

import drarolin.com.bravitor.R;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link SmartLinkFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SmartLinkFragment extends BaseFragment implements View.OnClickListener, OnSmartLinkListener {

    private Lock lock;
    private Gateway gateway;
    /**
     * Set by newInstance: 8 selects the multicast v7 linker, and any other value, including the
     * default 0 when the argument is missing, selects the sniffer v3 linker.
     */
    private int smartLinkVersion;
    protected ISmartLinker smartLink;
    protected ProgressDialog progressDialog;
    private BroadcastReceiver wifiReceiver;
    private TextView ssidText;
    private EditText passwordEdit;
    Button connectButton;
    private View rootView;
    /**
     * Cached by getCurrentSsid each time the receiver sees Wi-Fi; startConfig reads its frequency.
     */
    WifiInfo wifiInfo;
    /**
     * True from a successful start until success, timeout or dialog dismissal; while it is set,
     * startConfig ignores clicks.
     */
    boolean connecting = false;
    /**
     * Called to move on after success, or when the user picks exit in the retry dialog.
     */
    Callback listener;

    private String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                String ssid = wifiInfo.getSSID();
                // WifiInfo reports the SSID in quotes when it decodes as UTF-8, so "Home" with
                // quotes becomes Home; the length check leaves a bare pair of quotes unchanged.
                if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }
        // Returns empty when the Wi-Fi service or the connection info is unavailable; in that case
        // wifiInfo keeps its earlier value.
        return "";
    }

    private void initSmartLink() {
        if (smartLinkVersion == 8) {
            smartLink = com.hiflying.smartlink.v7.MulticastSmartLinker.getInstance();
        } else {
            smartLink = com.hiflying.smartlink.v3.SnifferSmartLinker.getInstance();
        }
        // Built once per inflate and reused for every attempt; a touch outside the dialog does not
        // close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.wifi_smartlink_notify));
        progressDialog.setCanceledOnTouchOutside(false);
        // The Cancel button's listener is empty, but pressing it still dismisses the dialog, and
        // DismissListener then stops the linker.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new NoOpClickListener(this));
        progressDialog.setOnDismissListener(new DismissListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
            gateway = (Gateway) arguments.getSerializable("EXTRA_GATEWAY");
            smartLinkVersion = arguments.getInt("EXTRA_SMARTLINK_VERSION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // A reused view needs the receiver again, because onDestroyView unregistered it; on
            // the first inflate, bindViews registers it instead.
            getActivity().registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_smart_link, container, false);
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // The receiver is registered again each time the view is created.
        super.onDestroyView();
        // Detaching the listener keeps late linker callbacks from reaching a fragment with no
        // view; unregistering a receiver that is not registered throws IllegalArgumentException,
        // which the try absorbs.
        smartLink.setOnSmartLinkListener(null);
        try {
            getActivity().unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void startConfig() {
        String ssid = ssidText.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Both fields are trimmed first, so a password made only of spaces counts as empty.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            showToastById(R.string.msg_empty_wifi_password);
        } else if (WifiUtils.isFiveGHzChannel(wifiInfo.getFrequency())) {
            showToastById(R.string.msg_invalid_frequency_5ghz);
        } else {
            // A click while a run is in progress does nothing, so only one run happens at a time.
            if (!connecting) {
                KeyboardUtils.hideKeyboard(connectButton);
                try {
                    // Only the multicast linker gets a mix type, and the value 2 is passed as it
                    // stands.
                    if (smartLink instanceof com.hiflying.smartlink.v7.MulticastSmartLinker) {
                        ((com.hiflying.smartlink.v7.MulticastSmartLinker) smartLink).setMixType(2);
                    }

                    // The listener is set before start so that onLinked, onCompleted and onTimeOut
                    // reach this fragment; connecting and the dialog are set only after start
                    // returns, so an exception leaves both unchanged.
                    smartLink.setOnSmartLinkListener(this);
                    smartLink.setOthers("");
                    smartLink.start(BaseApplication.getApplication(), password, ssid);
                    connecting = true;
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Back cannot close this dialog, so the user must pick exit, which calls the callback, or
     * retry, which calls startConfig.
     */
    final void showWifiDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_gateway_smartlink);
        builder.setPositiveButton(R.string.smartlink_exit, new CancelClickListener(this));
        builder.setNegativeButton(R.string.dialog_retry, new RetryClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sw_connect:
                if (isAdded()) {
                    getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;

            case R.id.bt_smart_connect:
                startConfig();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCompleted() {
        // The UI work is posted to the activity's UI thread whatever thread the linker calls from;
        // once the fragment is detached there is no activity, and the result is dropped.
        if (isAdded()) {
            getActivity().runOnUiThread(new SuccessRunnable(this));
        }
    }

    @Override
    public void onTimeOut() {
        if (isAdded()) {
            getActivity().runOnUiThread(new FailureRunnable(this));
        }
    }


    public static SmartLinkFragment newInstance(Lock lock, Gateway gateway, int smartLinkVersion) {
        Bundle arguments = new Bundle();
        SmartLinkFragment fragment = new SmartLinkFragment();
        arguments.putSerializable("EXTRA_LOCK", lock);
        arguments.putSerializable("EXTRA_GATEWAY", gateway);
        arguments.putInt("EXTRA_SMARTLINK_VERSION", smartLinkVersion);
        fragment.setArguments(arguments);
        return fragment;
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Without Wi-Fi, connecting is disabled and an open progress dialog is closed, which
            // through DismissListener stops a running link.
            if (null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ssidText.setText(getCurrentSsid());
                passwordEdit.requestFocus();
                connectButton.setEnabled(true);
            } else {
                ssidText.setText(getString(R.string.msg_no_network));
                ssidText.requestFocus();
                connectButton.setEnabled(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public void bindViews(View contentView) {
        // initSmartLink must come first, and the receiver is registered last, because onReceive
        // uses progressDialog and the bound views.
        initSmartLink();
        ssidText = contentView.findViewById(R.id.et_wifi_name);
        passwordEdit = contentView.findViewById(R.id.et_psw);
        contentView.findViewById(R.id.sw_connect).setOnClickListener(this);
        connectButton = contentView.findViewById(R.id.bt_smart_connect);
        connectButton.setOnClickListener(this);
        wifiReceiver = new NetworkChangeReceiver();
        getActivity().registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onLinked(SmartLinkedModule smartLinkDevice) {
        // Shows the found module's MAC and IP in a toast while the link carries on.
        showToast(getString(R.string.msg_smartlink_wifi_config_device_found, smartLinkDevice.getMac(), smartLinkDevice.getModuleIP()));
    }
}
