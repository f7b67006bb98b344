/*
 * A broadcast receiver rebuilds mApList from each set of scan results and keeps only SSIDs
 * containing the device mark, without duplicates. An empty-state view shows while nothing matches.
 * Tapping an entry adds an open-network configuration, switches the phone to it, and starts
 * ConnectWifiTipActivity with the scan code, aid, nickname and home Wi-Fi credentials copied from
 * this screen's own intent. The scan code arrives as "mScanCode" and is passed on as "scanCode".
 * Up returns RESULT_CANCELED.
 */
package drarolin.com.bravitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import drarolin.com.bravitor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Device hotspot provisioning below Android 9, where an app may still join a network itself: lists
 * the device hotspots (SSID containing "5944204") found by a Wi-Fi scan, joins the one tapped, and
 * hands over to ConnectWifiTipActivity, which sends the scan token over the device's socket and
 * waits for the bind. Its result is passed back to the caller.
 */
public class QueryDeviceApListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Any SSID that contains this substring is listed as a device hotspot.
     */
    private static final String DEVICE_SSID_MARK = "5944204";

    private WifiManager mWifiManager;
    private final List<String> mApList = new ArrayList<>();
    private ArrayAdapter<String> mApAdapter;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is cleared first so that hotspots missing from the latest scan drop out.
            // Example: two access points broadcasting the same device SSID yield one entry.
            mApList.clear();
            for (ScanResult result : mWifiManager.getScanResults()) {
                if (result.SSID != null && result.SSID.contains(DEVICE_SSID_MARK) && !mApList.contains(result.SSID)) {
                    mApList.add(result.SSID);
                }
            }
            mApAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_query_ap_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView apListView = findViewById(R.id.ap_list);
        apListView.setEmptyView(findViewById(R.id.ap_list_empty));
        mApAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mApList);
        apListView.setAdapter(mApAdapter);
        apListView.setOnItemClickListener(this);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Registered before startScan so the first results broadcast is caught; it is unregistered
        // in onDestroy.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiManager.startScan();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String ssid = mApList.get(position);
        Logger.ii("QueryDeviceApListActivity join " + ssid);
        // The device hotspot is an open network.
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes. For example,
        // Dev_5944204 becomes "Dev_5944204" with the quotes included.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // addNetwork returns the new network's id. Disconnecting, then enabling that id with true
        // (which disables other networks), then reconnecting moves the phone onto the hotspot
        // instead of its current network.
        int netId = mWifiManager.addNetwork(config);
        mWifiManager.disconnect();
        mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();

        Intent intent = new Intent(this, ConnectWifiTipActivity.class);
        intent.putExtra("scanCode", getIntent().getStringExtra("mScanCode"));
        intent.putExtra("aid", getIntent().getStringExtra("aid"));
        intent.putExtra("deviceNickName", getIntent().getStringExtra("deviceNickName"));
        intent.putExtra("ssid", getIntent().getStringExtra("ssid"));
        intent.putExtra("password", getIntent().getStringExtra("password"));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used only by the launch in onItemClick. Its result code, success or
        // not, becomes this screen's result, and the screen closes.
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanReceiver);
    }
}
