/*
 * Lets the user pick a 2.4 GHz Wi-Fi network and password for a device, then passes them on to the
 * next setup screen. onCreate builds the views, registers two broadcast receivers and checks
 * location permission before it fills a RecyclerView from Wi-Fi scan results.
 * WifiBroadcastReceiver fills the SSID field once from the phone's current connection and rebuilds
 * the list when new scan results arrive. Choosing a list row, or a name from the change-network
 * dialog, updates the SSID field. The Next buttons check the input, reject a chosen 5 GHz network
 * and start ShowQRcodeActivity or ConfigWifiModeActivity. When that screen reports OK or cancel,
 * this activity finishes.
 */
package drarolin.com.bravitor;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarolin.view.library.dialog.DialogListCallback;

import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.wifi.CollectionUtils;
import drarolin.com.bravitor.wifi.WifiBean;
import drarolin.com.bravitor.wifi.WifiListAdapter;
import drarolin.com.bravitor.wifi.WifiSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddYdDeviceActivity extends BaseActivity implements View.OnClickListener {

    Toolbar mToolbar;
    TextView mWifiSsid;
    EditText mWifiPassword;
    ImageView mPasswordHide;
    Button mNext;
    LinearLayout lineAbove;
    LinearLayout lineBelow;
    RecyclerView recyWifiList;
    ImageView iconWifiSsid;
    TextView changeOtherWifi;
    LinearLayout btnNext;
    /**
     * Set by checkPermission in onCreate and by onRequestPermissionsResult; initRecycler only
     * scans while this is true and Wi-Fi is on.
     */
    private boolean mHasPermission;
    private WifiManager mWifiManager;
    private WifiListAdapter adapter;
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * This same list object is handed to WifiListAdapter, so every change here must be followed by
     * notifyDataSetChanged for the rows to update; the code only clears and refills it, it never
     * swaps in a new list.
     */
    List<WifiBean> realWifiList = new ArrayList<>();
    /**
     * Both location permissions must be granted; checkPermission returns false if either is
     * missing.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * One request code is used for both ShowQRcodeActivity and ConfigWifiModeActivity, so
     * onActivityResult treats their results alike.
     */
    private static final int BUILD_QR_CODE = 1;
    private static final String TAG = "WifiActivity";

    private boolean show_password = false;
    /**
     * Nothing in this class assigns it after this line, so wifiListSet always receives 0 and takes
     * its branch for connection types other than 1.
     */
    private int connectType = 0;
    private String selectWifiName = null;
    /**
     * The frequency in MHz, kept as a decimal string, of the last row picked from the list; it
     * stays null until a row is picked, and the Next handlers skip their 5 GHz check while it is
     * null.
     */
    private String selectFrequency = null;
    private String deviceNickName = "";
    /**
     * Names shown by the change-network dialog, rebuilt by scanOtherWifi just before the dialog
     * opens; an index picked in the dialog indexes this array.
     */
    private String[] yd_wifi_array = {};
    /**
     * Guards the one-time fill of the SSID field from the current connection in
     * WifiBroadcastReceiver; once cleared, later broadcasts leave the field alone.
     */
    private boolean first_in = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yd_config_wifi);
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the SSID and password area is shown at first; a row click also keeps lineBelow
        // hidden.
        lineBelow.setVisibility(View.GONE);
        adapter = new WifiListAdapter(this, realWifiList, "wifi_signal");
        recyWifiList.setLayoutManager(new LinearLayoutManager(this));
        recyWifiList.setAdapter(adapter);
        adapter.setOnItemClickListener(new WifiListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Guards against a click arriving after showScanResults or scanOtherWifi has
                // cleared the list.
                if (CollectionUtils.isNullOrEmpty(realWifiList)) {
                    return;
                }
                final WifiBean wifiBean = realWifiList.get(position);
                // Only rows whose state is the one showScanResults assigns, or the one wifiListSet
                // assigns for connection type 1, can be chosen; a row given wifiListSet's other
                // state is ignored.
                if (wifiBean.getState().equals("未连接") || wifiBean.getState().equals("已连接")) {
                    recyWifiList.setVisibility(View.GONE);
                    mWifiSsid.setText(wifiBean.getWifiName());
                    selectWifiName = wifiBean.getWifiName();
                    selectFrequency = wifiBean.getFrequency();
                    lineAbove.setVisibility(View.VISIBLE);
                    lineBelow.setVisibility(View.GONE);
                    // The list is rebuilt after the pick, and because showScanResults skips the
                    // SSID now in the field, the chosen network no longer appears as a row.
                    sortScaResult();
                }

            }

        });


        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mHasPermission = checkPermission();
        // With Wi-Fi off no permission is requested at all, only the toast is shown; the request
        // is made only while Wi-Fi is on.
        if (!mHasPermission && WifiSupport.isOpenWifi(this)) {
            Logger.ee(TAG + " onCreate mHasPermission:" + mHasPermission);
            requestPermission();
        } else if (mHasPermission && WifiSupport.isOpenWifi(this)) {
            Logger.ee(TAG + " onCreate mHasPermission:" + mHasPermission);
            initRecycler();
        } else
            Toast.makeText(this, getResources().getString(R.string.wifi_closed), Toast.LENGTH_SHORT).show();
        // getStringExtra gives null when the caller set no such extra, and that null is then
        // passed on to the next screen unchanged.
        deviceNickName = getIntent().getStringExtra("deviceNickName");
        Logger.ee(TAG + " onCreate deviceNickName:" + deviceNickName);
        // A View keeps a single click listener, so this replaces the activity listener set on
        // mPasswordHide in initView.
        mPasswordHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (show_password) {
                    show_password = false;
                    mPasswordHide.setImageResource(R.mipmap.icon_wifi_pwd_hidden);
                    mWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Puts the cursor after the text when the transformation changes; the trimmed
                    // length is never longer than the text, so the index is always valid.
                    mWifiPassword.setSelection(mWifiPassword.getText().toString().trim().length());

                } else {
                    show_password = true;
                    mPasswordHide.setImageResource(R.mipmap.icon_wifi_pwd_key);
                    mWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mWifiPassword.setSelection(mWifiPassword.getText().toString().trim().length());

                }
            }
        });
        // Replaces the activity listener set on mNext in initView, so a tap on this button reaches
        // this code and not onClick.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.ii("1");
                String ssid = mWifiSsid.getText().toString();
                String password = mWifiPassword.getText().toString();

                if (ssid.length() != 0 && password.length() != 0) {
                    Logger.ii(TAG + " mNext.setOnClickListener ssid:" + ssid);
                    if (selectFrequency != null) {
                        // selectFrequency always comes from a scan frequency turned into a string,
                        // so it parses; 5180, for example, falls in 4900 to 5900 and blocks the
                        // next step.
                        int frequency = Integer.parseInt(selectFrequency);
                        if (frequency > 4900 && frequency < 5900) {
                            Toast.makeText(AddYdDeviceActivity.this, getResources().getString(R.string.please_check_wifi), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                    Intent intent = new Intent(AddYdDeviceActivity.this, ShowQRcodeActivity.class);
                    intent.putExtra("ssid", ssid);
                    intent.putExtra("password", password);
                    intent.putExtra("deviceNickName", deviceNickName);
                    Logger.ii(TAG + " mNext.setOnClickListener ssid:" + ssid);
                    // Sends no phoneWifi extra and makes no length check, unlike btn_next in
                    // onClick.
                    startActivityForResult(intent, BUILD_QR_CODE);
                } else {
                    Toast.makeText(AddYdDeviceActivity.this, getResources().getString(R.string.wifi_not_allow_empty), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Runs whatever branch was taken above; without permission or with Wi-Fi off it only shows
        // the toast again.
        initRecycler();
    }

    private boolean checkPermission() {
        for (String s : NEEDED_PERMISSIONS) {
            // Returns false at the first permission not granted, so both must be held for true.
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are handed to the superclass only.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean hasResult = true;
            // An empty grantResults leaves hasResult true, so it is treated as granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasResult = false;
                    break;
                }
            }

            if (hasResult) {
                mHasPermission = true;
                if (WifiSupport.isOpenWifi(this) && mHasPermission) {

                    initRecycler();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.wifi_closed_or_not_authorization), Toast.LENGTH_SHORT).show();
                }
            } else {
                mHasPermission = false;
                Toast.makeText(this, getResources().getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks Wi-Fi and permission again before scanning, since it is called from more than one
     * place.
     */
    private void initRecycler() {
        if (WifiSupport.isOpenWifi(this) && mHasPermission) {
            Logger.ee("AddYdDeviceActivity initRecycler sortScaResult");
            sortScaResult();

        } else {
            Toast.makeText(this, getResources().getString(R.string.wifi_closed_or_not_authorization), Toast.LENGTH_SHORT).show();
        }

    }

    private void initView() {

        mToolbar =  findViewById(R.id.toolbar);
        mWifiSsid =  findViewById(R.id.wifi_ssid);
        mWifiPassword =  findViewById(R.id.wifi_password);
        mPasswordHide =  findViewById(R.id.password_hide);
        mNext =  findViewById(R.id.make_QRcode);
        lineAbove =  findViewById(R.id.line_above);
        lineBelow =  findViewById(R.id.line_below);
        recyWifiList =  findViewById(R.id.recy_list_wifi);
        iconWifiSsid =  findViewById(R.id.icon_wifi_ssid);
        changeOtherWifi =  findViewById(R.id.change_other_wifi);
        btnNext =  findViewById(R.id.btn_next);
        // btn_next and change_other_wifi are served by onClick below; the listeners set here on
        // mPasswordHide and mNext are replaced in onCreate.
        changeOtherWifi.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        mPasswordHide.setOnClickListener(this);
        mNext.setOnClickListener(this);
        // 注册网络变化监听器
        wifiReceiver = new WifiBroadcastReceiver();
        // Covers Wi-Fi on/off changes, connection state changes and finished scans, which are all
        // handled by WifiBroadcastReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        registerReceiver(wifiReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.drarolin.cancel.listener");
        // cancelReceiver stays registered until onDestroy, even after it has unregistered
        // wifiReceiver.
        registerReceiver(cancelReceiver, filter1);

    }

    /**
     * Unregisters wifiReceiver when the cancel broadcast arrives but keeps the reference, so
     * onDestroy will try again; the empty catch absorbs the exception a second unregister of the
     * same receiver throws.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.dd("com.drarolin.cancel.listener cancel receiver.");
            try {
                if (wifiReceiver != null)
                    unregisterReceiver(wifiReceiver);
            } catch (Exception e) {

            }
        }
    };

    /**
     * 判断某个界面是否在前台
     *
     * @param context   Context
     * @param className 某个界面名称
     */
    public static boolean isForeground(Context context, String className) {
        // A null context or an empty name gives false without asking the system.
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is asked for, and only its top activity's class name is
        // compared with className.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.ii(TAG + " onRestart selectWifiName:" + selectWifiName);
        // Restores the name saved in onStop, unless onDestroy has already cleared it.
        if (selectWifiName != null) {
            mWifiSsid.setText(selectWifiName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK the result goes back to this activity's caller before finishing; on cancel it
        // finishes, leaving its own result at the default; any other result keeps this screen
        // open.
        if (requestCode == BUILD_QR_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == BUILD_QR_CODE && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The trimmed field text is saved so onRestart can put it back.
        selectWifiName = mWifiSsid.getText().toString().trim();
        Logger.ii(TAG + " onStop selectWifiName:" + selectWifiName);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }


    //监听wifi状态、连接与扫描结果变化
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The labeled block below reads the current SSID; a break out of it still reaches the
            // action handling at the end, while a return skips that handling.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connection:
            if (connectivityManager != null) {
                // API 27 takes the NetworkInfo path below; every other level reads
                // WifiManager.getConnectionInfo here.
                if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O_MR1)
                {
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    Logger.ee(TAG + " WifiBroadcastReceiver wifiInfo:" + wifiInfo);
                    if (wifiInfo != null) {
                        String ssid = wifiInfo.getSSID();
                        // A null SSID returns at once, so the action for this broadcast is not
                        // handled.
                        if (ssid == null)
                            return;

                        // An SSID containing "unknown" counts as no connection. The break still
                        // lets the action handling at the end of onReceive run.
                        if (ssid.contains("unknown")) {
                            break connection;
                        }
                        // The SSID field is filled only once per activity instance, so later
                        // broadcasts do not overwrite a network the user picked. Once first_in is
                        // cleared this skips to the action handling at the end of onReceive.
                        if (!first_in) break connection;
                        first_in = false;
                        Logger.ee(TAG + " WifiBroadcastReceiver wifiInfo.getSSID():" + wifiInfo.getSSID());
                        // From KITKAT on the quotes around the SSID are removed, so "\"Home\"" is
                        // shown as Home; below KITKAT the raw value is shown.
                        String currentWifiSsid = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? wifiInfo.getSSID() : wifiInfo.getSSID().replace("\"", "");
                        first_in = false;
                        mWifiSsid.setText(currentWifiSsid);
                        // Only a 5 GHz connection is checked; a 2.4 GHz connection keeps the SSID
                        // just filled in.
                        if (is_5GHz(wifiInfo)) {
                            Logger.ii(TAG + " WifiBroadcastReceiver is_5GHz");
                            List<ScanResult> scanResults = mWifiManager.getScanResults();
                            Logger.ii("scan if has same ssid");
                            Logger.ee("scanResults: " + scanResults);
                            boolean have_same_ssid = false;
                            if (!CollectionUtils.isNullOrEmpty(scanResults)) {
                                for (ScanResult scanResult : scanResults){
                                    if (scanResult.SSID.equals(wifiInfo.getSSID().replace("\"", ""))) {
                                        // A scan entry with the same name between 2400 and 2500
                                        // MHz means the network also offers 2.4 GHz; if none is
                                        // found the field is cleared and a hint asks for another
                                        // network.
                                        if (scanResult.frequency > 2400 && scanResult.frequency < 2500) {
                                            have_same_ssid = true;
                                        }
                                    }
                                }
                            }
                            if (!have_same_ssid) {
                                Toast.makeText(context, getResources().getString(R.string.please_check_wifi), Toast.LENGTH_SHORT).show();
                                mWifiSsid.setText("");
                                mWifiSsid.setHint(getResources().getString(R.string.please_connect_other_wifi));
                            }
                        }
                    } else {
                        // A null WifiInfo returns at once, so the action for this broadcast is not
                        // handled either.
                        return;
                    }
                } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O_MR1) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    Logger.ii(TAG + " WifiBroadcastReceiver networkInfo:" + networkInfo);
                    if (networkInfo != null) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            Logger.ii(TAG + " WifiBroadcastReceiver networkInfo.getExtraInfo():" + networkInfo.getExtraInfo());
                            // The length above 1 keeps the substring below valid; first_in limits
                            // this fill to one broadcast, as on the other path.
                            if (networkInfo.getExtraInfo() != null && first_in && networkInfo.getExtraInfo().length() > 1) {
                                first_in = false;
                                // Drops the first and last character, the quotes, so "\"Home\""
                                // becomes Home.
                                String currentWifiSsid = networkInfo.getExtraInfo().substring(1, networkInfo.getExtraInfo().length() - 1);
                                Logger.ee(TAG + " WifiBroadcastReceiver currentWifiSsid:" + currentWifiSsid);
                                mWifiSsid.setText(currentWifiSsid);
                                // The WifiInfo is read from the broadcast extra; a broadcast
                                // without it returns here after the field was already filled.
                                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                                Logger.ee(TAG + " WifiBroadcastReceiver wifiInfo:" + wifiInfo);
                                if (wifiInfo != null) {
                                    String ssid = wifiInfo.getSSID();
                                    if (ssid == null)
                                        return;

                                    // Returns here, and on a null SSID, without handling the
                                    // action, and first_in is already cleared.
                                    if (ssid.contains("unknown")) {
                                        return;
                                    }
                                    Logger.ee(TAG + " WifiBroadcastReceiver wifiInfo.getSSID():" + wifiInfo.getSSID());
                                    if (is_5GHz(wifiInfo)) {
                                        List<ScanResult> scanResults = mWifiManager.getScanResults();
                                        Logger.ii("scan if has same ssid");
                                        boolean have_same_ssid = false;
                                        if (!CollectionUtils.isNullOrEmpty(scanResults)) {

                                            for (ScanResult scanResult : scanResults){
                                                Logger.ee("wifiInfo.getSSID():" + wifiInfo.getSSID() + " scanResult.SSID: " + scanResult.SSID + " scanResult.frequency:" + scanResult.frequency);
                                                if (scanResult.SSID.equals(wifiInfo.getSSID().replace("\"", ""))) {
                                                    if (scanResult.frequency > 2400 && scanResult.frequency < 2500) {
                                                        have_same_ssid = true;
                                                    }
                                                }
                                            }
                                        }
                                        Logger.ee("have_same_ssid:" + have_same_ssid);
                                        if (!have_same_ssid) {
                                            Toast.makeText(context, getResources().getString(R.string.please_check_wifi), Toast.LENGTH_SHORT).show();
                                            mWifiSsid.setText("");
                                            mWifiSsid.setHint(getResources().getString(R.string.please_connect_other_wifi));
                                        }
                                    }

                                } else {
                                    return;
                                }
                            }
                        }
                    }
                }

            }

            //监听wifi打开，关闭事件
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // With the extra missing the default 0 equals WIFI_STATE_DISABLING, so only a log
                // line is written.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifistate) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "已经打开");
                        // Once Wi-Fi is on the scan is requested again and the list rebuilt.
                        sortScaResult();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d(TAG, "已经关闭");
                        Toast.makeText(AddYdDeviceActivity.this, getResources().getString(R.string.wifi_closed), Toast.LENGTH_SHORT).show();
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.d(TAG, "正在关闭");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.d(TAG, "正在打开");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Log.d(TAG, "未知状态");
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                Log.d(TAG, "网络列表变化了");

                // While ConnectWifiTipActivity is at the top of the task, new scan results leave
                // this list unchanged.
                if (!isForeground(context, "drarolin.com.bravitor.ConnectWifiTipActivity")) {
                    wifiListChange();
                }
            }
        }
    }

    //获取连接上的信息
    public void wifiListSet(String currentWifiSsid, int connectionType) {
        // Expects currentWifiSsid with quotes as getSSID returns it; the list name is wrapped in
        // quotes for the compare, so a row Home matches "\"Home\"".
        WifiBean currentWifi = new WifiBean();
        // The compare uses the field's text without quotes, so it can only match an SSID string
        // that has none.
        if (mWifiSsid.getText().toString().trim().equals(currentWifiSsid)) {
            return;
        }

        if (CollectionUtils.isNullOrEmpty(realWifiList))
            return;
        // Every row is reset first so at most one row carries a connected state after this call.
        for (int i = 0; i < realWifiList.size(); i++) {
            realWifiList.get(i).setState("未连接");
        }
        // Sorted before the search so the index found refers to the sorted order that remove uses
        // below.
        Collections.sort(realWifiList);
        int index = -1;
        for (int i = 0; i < realWifiList.size(); i++) {
            WifiBean item = realWifiList.get(i);
            //取出已连接上的WIFI信息
            if (index == -1 && ("\"" + item.getWifiName() + "\"").equals(currentWifiSsid)) {
                currentWifi.setLevel(item.getLevel());
                currentWifi.setWifiName(item.getWifiName());
                currentWifi.setFrequency(item.getFrequency());
                currentWifi.setCapabilities(item.getCapabilities());
                if (connectionType == 1) {
                    currentWifi.setState("已连接");
                } else {
                    currentWifi.setState("正在连接");
                }
                index = i;

            }
        }
        // The matched row is replaced by a new bean that keeps its level, name, frequency and
        // capabilities, and is moved to the top; with no match the list order stays as sorted
        // above and the adapter is not told.
        if (index != -1) {
            realWifiList.remove(index);//删除原来的位置
            realWifiList.add(0, currentWifi);
            adapter.notifyDataSetChanged();
        }
    }

    public void wifiListChange() {
        // With no connected network only the list rebuild below runs.
        WifiInfo wifiInfo = WifiSupport.getConnectedWifiInfo(AddYdDeviceActivity.this);
        if (wifiInfo != null) {
            String wifiName = wifiInfo.getSSID();
            wifiListSet(wifiName, connectType);
        }
        showScanResults();
    }

    public void sortScaResult() {
        // startScan only requests a scan, and the list below is built from the results already
        // held. New results arrive later through SCAN_RESULTS_AVAILABLE_ACTION, which rebuilds the
        // list via wifiListChange without asking for another scan.
        mWifiManager.startScan();
        showScanResults();
    }

    private void showScanResults() {
        // Built from WifiSupport results; unlike scanOtherWifi this does not call
        // mWifiManager.getScanResults directly.
        List<ScanResult> scanResults = WifiSupport.noSameName(WifiSupport.getWifiScanResult(this));
        // Cleared and announced first, so old rows vanish even when no results come back.
        realWifiList.clear();
        adapter.notifyDataSetChanged();
        WifiBean item;
        if (!CollectionUtils.isNullOrEmpty(scanResults)) {

            for (int i = 0; i < scanResults.size(); i++) {
                // The network already in the SSID field is left out of the list.
                if (scanResults.get(i).SSID.equals(mWifiSsid.getText().toString().trim())) {
                    continue;
                }
                // Entries from 4900 to 5900 MHz are skipped, so only networks outside that band
                // are listed.
                Boolean is_5GHz = scanResults.get(i).frequency > 4900 && scanResults.get(i).frequency < 5900;
                if(is_5GHz)
                    continue;
                item = new WifiBean();
                item.setWifiName(scanResults.get(i).SSID);
                item.setState("未连接");
                item.setCapabilities(scanResults.get(i).capabilities);
                item.setLevel("" + WifiSupport.getLevel(scanResults.get(i).level));
                item.setFrequency("" + scanResults.get(i).frequency);
                realWifiList.add(item);
                // Sorted and announced after each add, so the list is in order after every step.
                Collections.sort(realWifiList);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!isLocationEnabled()) {
                Toast.makeText(AddYdDeviceActivity.this, getResources().getString(R.string.check_location_service_open), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void scanOtherWifi() {
        // Fills realWifiList and yd_wifi_array from the raw scan results for the change-network
        // dialog; unlike showScanResults it keeps the SSID in the field and leaves out entries
        // with no name.
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        Logger.ee("scanOtherWifi start");
        Logger.ii("scanDrarolinDevice " + scanResults.toString());
        realWifiList.clear();
        WifiBean item;
        if (!CollectionUtils.isNullOrEmpty(scanResults)) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.isEmpty() || scanResult.SSID.equals("")) {
                    continue;
                }
                Boolean is_5GHz = scanResult.frequency > 4900 && scanResult.frequency < 5900;
                if(is_5GHz)
                    continue;
                item = new WifiBean();
                item.setWifiName(scanResult.SSID);
                item.setState("未连接");
                item.setCapabilities(scanResult.capabilities);
                item.setLevel("" + WifiSupport.getLevel(scanResult.level));
                item.setFrequency("" + scanResult.frequency);
                realWifiList.add(item);
                // removeDuplicate returns the list it was given, so realWifiList is still the
                // adapter's list; running it after each add keeps the list free of repeated names.
                realWifiList = removeDuplicate(realWifiList);
                Collections.sort(realWifiList);
                adapter.notifyDataSetChanged();
            }
            // Copied after sorting, so dialog index i is realWifiList row i; with no results the
            // array keeps its earlier contents.
            yd_wifi_array = new String[realWifiList.size()];
            for (int i = 0; i < realWifiList.size(); i++) {
                yd_wifi_array[i] = realWifiList.get(i).getWifiName();
            }
        } else {
            if (!isLocationEnabled()) {
                Toast.makeText(AddYdDeviceActivity.this, getString(R.string.yd_check_location_service), Toast.LENGTH_SHORT).show();
            }
        }

    }


    private boolean is_5GHz(WifiInfo wifiInfo){
        int freq = 0;
        // getFrequency needs LOLLIPOP; below it freq stays 0 and the connection always counts as
        // not 5 GHz.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            freq = wifiInfo.getFrequency();
        }
        Logger.ee("AddYdDeviceActivity is_5GHz freq:" + freq);
        Boolean is_5GHz = freq > 4900 && freq < 5900;
        return is_5GHz;
    }

    public List<WifiBean> removeDuplicate(List<WifiBean> list) {
        // Keeps the first row of each name and removes later ones, counting j down so removals do
        // not shift the rows still to be checked; [A,B,A,C,B] becomes [A,B,C].
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getWifiName().equals(list.get(i).getWifiName())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                // A missing setting counts as location off.
                locationMode = android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            // Any mode other than off counts as enabled.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Below KITKAT any non-empty list of allowed providers counts as enabled.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_other_wifi:
                scanOtherWifi();
                // select stays -1 when the field holds no listed name; when a name repeats the
                // last match wins.
                int select= -1;
                for (int i = 0; i < yd_wifi_array.length; i++){
                    if (yd_wifi_array[i].equals(mWifiSsid.getText().toString().trim()))
                        select = i;
                }
                DialogUtil.get(this).getDialog(R.layout.kh_list_dialog, getString(R.string.yd_change_wifi), yd_wifi_array, select, new DialogListCallback() {
                    @Override
                    public void onCancelPress(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOkPress(Dialog dialog, int index) {
                        dialog.dismiss();
                        // Only the field text changes; selectFrequency keeps the frequency of the
                        // last list pick, and btn_next checks that value.
                        mWifiSsid.setText(yd_wifi_array[index]);
                    }
                }).show();
                break;
            case R.id.btn_next:
                Logger.ii("1");
                String ssid = mWifiSsid.getText().toString();
                String password = mWifiPassword.getText().toString();

                if (ssid.length() != 0 && password.length() != 0) {
                    // Passwords under 8 characters are rejected here only; the mNext path has no
                    // such check.
                    if (password.length() < 8) {
                        Toast.makeText(this, getResources().getString(R.string.wifi_pdw_length_too_samll), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Logger.ii(TAG + " mNext.setOnClickListener ssid:" + ssid);
                    Boolean is_current_wifi = true;
                    if (selectFrequency != null) {
                        is_current_wifi = false;
                        int frequency = Integer.parseInt(selectFrequency);
                        // The assignment stores the 5 GHz result, and a true result returns, so
                        // the log below shows true only when no list row was picked.
                        if (is_current_wifi = (frequency > 4900 && frequency < 5900)) {
                            Toast.makeText(AddYdDeviceActivity.this, getResources().getString(R.string.please_check_wifi), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                    Logger.ii(TAG + " mNext.setOnClickListener is_current_wifi:" + is_current_wifi);
                    Intent intent = new Intent(AddYdDeviceActivity.this, ConfigWifiModeActivity.class);
                    WifiInfo ssidInfo = mWifiManager.getConnectionInfo();
                    // The phone's current SSID is sent as phoneWifi unless it is empty after the
                    // quotes are removed.
                    String currentSsid = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? ssidInfo.getSSID() : ssidInfo.getSSID().replace("\"", "");
                    if (!currentSsid.isEmpty())
                        intent.putExtra("phoneWifi", currentSsid);
                    intent.putExtra("ssid", ssid);
                    intent.putExtra("password", password);
                    intent.putExtra("deviceNickName", deviceNickName);
                    Logger.ii(TAG + " mNext.setOnClickListener ssid:" + ssid + " deviceNickName:" + deviceNickName);
                    // Uses the same request code as ShowQRcodeActivity, so its OK or cancel
                    // finishes this screen too.
                    startActivityForResult(intent, BUILD_QR_CODE);
                } else {
                    Toast.makeText(AddYdDeviceActivity.this, getResources().getString(R.string.wifi_not_allow_empty), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a finished instance keeps no saved name.
        selectWifiName = null;
        // The catch covers the case where cancelReceiver has already unregistered wifiReceiver.
        if (wifiReceiver != null)
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {

            }
        // cancelReceiver is registered once in initView and unregistered only here.
        unregisterReceiver(cancelReceiver);
    }
}
