/*
 * Shown when adding a device fails. It takes a scan code, nickname, aid, SSID, password and an
 * "unavailable" flag from its intent and offers three exits. Retry restarts
 * QueryDeviceApListActivity with the same extras and closes this screen. Cancel posts a
 * FinishActEvent on the default EventBus and, if the flag is set, requests the Wi-Fi network
 * matching the stored SSID before closing. Complete just closes.
 */
package drarolin.com.bravitor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.FinishActEvent;
import drarolin.com.bravitor.utils.NetworkCacheCallback;

import org.greenrobot.eventbus.EventBus;

public class AddDeviceFailed extends BaseActivity implements View.OnClickListener {
    Button btnComplete;
    LinearLayout btnRetry;
    LinearLayout btnCancel;

    /**
     * Copied from the launching intent in onCreate and forwarded unchanged on retry; each is null
     * if the sender left that extra out.
     */
    private String mScanCode;
    private String deviceNickName;
    private String mAid;
    private String mSsid;
    private String mPassword;
    /**
     * Read from the "unavailable" extra, defaulting to false; cancel only re-requests the Wi-Fi
     * network when this is true.
     */
    private boolean isUnavailable;

    private void initView() {
        btnComplete = (Button) findViewById(R.id.btn_complete);
        btnRetry = (LinearLayout) findViewById(R.id.btn_retry);
        btnCancel = (LinearLayout) findViewById(R.id.btn_cancel);
        btnComplete.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation explicitly reports RESULT_CANCELED to a caller waiting for a result
            // before closing.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_complete) {
            finish();
        } else if (view.getId() == R.id.btn_retry) {
            Intent configWifiIntent = new Intent(AddDeviceFailed.this, QueryDeviceApListActivity.class);
            configWifiIntent.putExtra("mScanCode", mScanCode);
            configWifiIntent.putExtra("deviceNickName", deviceNickName);
            configWifiIntent.putExtra("aid", mAid);
            configWifiIntent.putExtra("ssid", mSsid);
            configWifiIntent.putExtra("password", mPassword);
            startActivity(configWifiIntent);
            finish();
        } else if (view.getId() == R.id.btn_cancel) {
            // The event is posted before resetWifi and finish, and EventBus delivers it to
            // whatever subscribers are registered for FinishActEvent at that moment.
            EventBus.getDefault().post(new FinishActEvent());
            if (isUnavailable){
                resetWifi();
            }
            finish();
        }
    }

    private void resetWifi() {
        // PATTERN_PREFIX matches any SSID that starts with mSsid, so "Home" also matches
        // "Home_5G", and mPassword is used as the WPA2 passphrase. WifiNetworkSpecifier is
        // available only from API 29.
        WifiNetworkSpecifier wns = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(mSsid, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase(mPassword)
                .build();

        NetworkRequest nr;
        // Removing NET_CAPABILITY_INTERNET lets the request match a Wi-Fi network that has no
        // internet access.
        nr = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(wns)
                .build();
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Logger.ee("requestNetwork onAvailable");
                // Binding the process sends this app's new sockets through that network once the
                // system has connected to it.
                connectivityManager.bindProcessToNetwork(network);
            }

            @Override
            public void onUnavailable() {
                Logger.ee("requestNetwork onUnavailable");
            }
        };
        connectivityManager.requestNetwork(nr, networkCallback);
        // Releasing the request later with unregisterNetworkCallback needs this same callback
        // object, and it is handed to NetworkCacheCallback.set here.
        NetworkCacheCallback.set(networkCallback);
        Toast.makeText(this, getString(R.string.click_wifi_device), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_failed);
        initView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // The extra keys must match those the launching screen puts and those the retry branch
        // writes back.
        deviceNickName = intent.getStringExtra("deviceNickName");
        mAid = intent.getStringExtra("aid");
        mScanCode = intent.getStringExtra("mScanCode");
        mSsid = intent.getStringExtra("ssid");
        mPassword = intent.getStringExtra("password");
        isUnavailable = intent.getBooleanExtra("unavailable", false);
        Logger.ee("AddDeviceFailed onCreate mScanCode:" + mScanCode + " mAid:" + mAid);
    }

}
