/*
 * Lets the user choose a Wi-Fi network name and enter a password, then hands both to
 * ShowQRcodeActivity, which it starts for a result. In onCreate it checks the location
 * permissions. Once they are granted and Wi-Fi is on, sortScaResult fills realWifiList from a
 * scan, dropping 5 GHz networks and whichever network is already named in the SSID field, and the
 * shared adapter redraws the list. A WifiBroadcastReceiver is registered in onResume and
 * unregistered in onPause; it rebuilds the list on Wi-Fi and scan events, and it fills the SSID
 * field from the current connection unless the user has already picked a row. Picking a row stores
 * selectWifiName, selectCapabilities and selectFrequency, and the Next button checks that
 * frequency, or the live connection's, against the 5 GHz band before it launches.
 */
package drarolin.com.bravitor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.WifiAdmin;
import drarolin.com.bravitor.wifi.CollectionUtils;
import drarolin.com.bravitor.wifi.WifiBean;
import drarolin.com.bravitor.wifi.WifiListAdapter;
import drarolin.com.bravitor.wifi.WifiSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the Log.d calls in the receiver; the other log calls go through Logger.
     */
    private static final String TAG = "WifiActivity";

    /**
     * Request code given to startActivityForResult and matched again in onActivityResult.
     */
    private static final int BUILD_QR_CODE = 1;

    Toolbar mToolbar;
    TextView mWifiSsid;
    EditText mWifiPassword;
    ImageView mPasswordHide;
    Button mNext;

    /**
     * Tracks the password toggle: false means the field is masked, and each tap on mPasswordHide
     * flips it.
     */
    private boolean show_password = false;
    /**
     * Passed to wifiListSet as its connected flag. It stays 0 in the code shown, so the matched
     * row is labelled "正在连接" and not "已连接".
     */
    private int connectType = 0;

    private WifiManager wifiManager;

    private WifiBroadcastReceiver wifiReceiver;
    private ArrayList<WifiInfo> wifiArray;
    /**
     * Set when a list row is tapped. While it is non-null the receiver ignores network-change
     * events, so the live connection cannot overwrite the user's choice. onRestart writes it back
     * into the SSID field and onDestroy clears it.
     */
    private String selectWifiName = null;
    private String selectCapabilities = null;
    /**
     * Frequency in MHz, kept as a string, copied from the chosen WifiBean. When it is non-null,
     * the Next button tests this value instead of the current connection.
     */
    private String selectFrequency = null;

    private WifiAdmin wiFiAdmin;
    private ScanResult mScanResult;

    ImageView showHideWifiList;
    LinearLayout lineAbove;
    LinearLayout lineBelow;
    RecyclerView recyWifiList;
    /**
     * The adapter's backing list. sortScaResult and wifiListSet change it in place and then notify
     * the adapter, so the list object itself must never be replaced.
     */
    List<WifiBean> realWifiList = new ArrayList<>();
    private WifiListAdapter adapter;
    /**
     * Both location permissions are requested together, and checkPermission treats a single
     * missing one as a failure.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Builds the list only when Wi-Fi is on and permission is held; otherwise it shows a toast and
     * leaves realWifiList as it was.
     */
    private void initRecycler() {
        if (WifiSupport.isOpenWifi(this)&&mHasPermission){
            Logger.ee("WifiActivity initRecycler sortScaResult");
            sortScaResult();
        }else {
            Toast.makeText(this, getResources().getString(R.string.wifi_closed_or_not_authorization), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns false at the first permission that is not granted, and true only when all of them
     * are.
     */
    private boolean checkPermission() {
        for (String neededPermission : NEEDED_PERMISSIONS) {//逐个判断权限是否打开
            if (ContextCompat.checkSelfPermission(this, neededPermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限申请的请求码
    private WifiManager mWifiManager;
    /**
     * Set from checkPermission in onCreate and overwritten by the outcome of the permission
     * request.
     */
    private boolean mHasPermission; // 判断权限是否申请成功

    /**
     * Binds every view and makes the activity the click listener for four of them. onCreate later
     * gives mPasswordHide and mNext their own listeners, which replace this one, so only the SSID
     * text and the arrow icon reach onClick's switch.
     */
    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mWifiSsid = findViewById(R.id.wifi_ssid);
        mWifiPassword = findViewById(R.id.wifi_password);
        mPasswordHide = findViewById(R.id.password_hide);
        mNext = findViewById(R.id.make_QRcode);
        showHideWifiList = findViewById(R.id.show_hide_wifi_list);
        lineAbove = findViewById(R.id.line_above);
        lineBelow = findViewById(R.id.line_below);
        recyWifiList = findViewById(R.id.recy_list_wifi);

        mPasswordHide.setOnClickListener(this);
        mNext.setOnClickListener(this);
        showHideWifiList.setOnClickListener(this);
        mWifiSsid.setOnClickListener(this);

    }
    /**
     * From API 19 on it reads LOCATION_MODE, where 0 means off and a missing setting also counts
     * as disabled. Older systems return a comma-separated list of allowed providers, which is
     * empty or null when there are none.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = 0;
            try {
                mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return mode != 0;
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Decides whether a connection is on 5 GHz. freq starts at 0, so an SSID that is not found
     * leaves the answer false.
     */
    private boolean is_5GHz(WifiInfo wifiInfo) {
        int freq = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            freq = wifiInfo.getFrequency();
        } else {
            // 旧版本系统从扫描结果中按SSID查找频率
            String ssid = wifiInfo.getSSID();
            // WifiInfo reports the SSID inside double quotes, so the first and last characters are
            // cut off: "\"Home\"" becomes Home. The length check makes sure at least one character
            // sits between the quotes.
            if (ssid != null && ssid.length() > 2) {
                String ssidTemp = ssid.substring(1, ssid.length() - 1);
                Logger.ee("WifiActivity is_5GHz ssidTemp:" + ssidTemp);
                List<ScanResult> scanResults = mWifiManager.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    Logger.ee("WifiActivity is_5GHz scanResult.SSID:" + scanResult.SSID);
                    if (scanResult.SSID.equals(ssidTemp)) {
                        freq = scanResult.frequency;
                        break;
                    }
                }
            }
        }
        Logger.ee("WifiActivity is_5GHz freq:" + freq);
        // 4900-5900MHz 视为5G频段
        if (freq > 4900 && freq < 5900) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Declared as an inner class so it can reach the activity's views, its fields and
     * sortScaResult directly.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 监听wifi是打开还是关闭
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // If the extra is missing, the default 0 equals WIFI_STATE_DISABLING, so that case
                // only writes a log line.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d(TAG, "已经关闭");
                        Toast.makeText(WifiActivity.this, getResources().getString(R.string.wifi_closed), Toast.LENGTH_SHORT).show();
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.d(TAG, "正在关闭");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.d(TAG, "正在打开");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "已经打开");
                        // Turning Wi-Fi on triggers a rebuild of the list from the latest scan.
                        sortScaResult();
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Log.d(TAG, "未知状态");
                        break;
                }
            }
            // wifi连接上与否
            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Once the user has picked a network, connection changes no longer touch the SSID
                // field.
                if(selectWifiName!=null){
                    return;
                }
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if(wifiInfo==null||wifiInfo.getSSID()==null){
                        return;
                }
                // Skips the placeholder SSID that the platform reports when there is no network or
                // no location access.
                if (wifiInfo.getSSID().contains("unknown")) {
                    return;
                }
                // Removes every double quote, so "\"Home\"" is shown as Home.
                String changeWifi = wifiInfo.getSSID().replaceAll("\"", "");
                mWifiSsid.setText(changeWifi);
                Logger.ii("WifiActivity WifiBroadcastReceiver changeWifi:" + changeWifi);
                // The name was already written just above. When the band is 5 GHz it is cleared
                // again and a hint asks the user to join another network.
                if (is_5GHz(wifiInfo)) {
                    Logger.ii("WifiActivity WifiBroadcastReceiver first in");
                    Toast.makeText(context, getResources().getString(R.string.please_check_wifi), Toast.LENGTH_SHORT).show();
                    mWifiSsid.setText("");
                    mWifiSsid.setHint(getResources().getString(R.string.please_connect_other_wifi));
                }
            }
            // 监听wifi列表变化
            else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                Log.d(TAG, "网络列表变化了");
                // Each new scan marks the connected network and then rebuilds the list.
                wifiListChange();
            }
        }

    }

    /**
     * Rebuilds realWifiList from scan results that WifiSupport.noSameName has reduced to one entry
     * per name. Each kept result becomes a WifiBean marked "未连接", with its level mapped by
     * WifiSupport.getLevel and its frequency stored as text. The list is then ordered by
     * WifiBean's natural ordering.
     */
    public void sortScaResult(){
        List<ScanResult> scanResultList = WifiSupport.getWifiScanResult(WifiActivity.this);
        List<ScanResult> noSamescanResultList = WifiSupport.noSameName(scanResultList);
        // Cleared before refilling, so an empty scan leaves the list empty.
        realWifiList.clear();

        if(!CollectionUtils.isNullOrEmpty(noSamescanResultList)){
            for (int i = 0; i <noSamescanResultList.size(); i++) {
                // Leaves out the network whose unquoted scan SSID exactly equals the trimmed SSID
                // field, so the list offers only other networks.
                if (!noSamescanResultList.get(i).SSID.equals(mWifiSsid.getText().toString().trim())){
                    Boolean is_5GHz = false;
                    int freq = noSamescanResultList.get(i).frequency;
                    // Uses the same window as is_5GHz: 5745 is skipped and 2412 is kept.
                    if (freq > 4900 && freq < 5900) is_5GHz = true;
                    if (is_5GHz) continue;

                    WifiBean wifiBean = new WifiBean();
                    wifiBean.setWifiName(noSamescanResultList.get(i).SSID);
                    wifiBean.setState("未连接");
                    wifiBean.setCapabilities(noSamescanResultList.get(i).capabilities);
                    wifiBean.setLevel(WifiSupport.getLevel(noSamescanResultList.get(i).level)+"");
                    wifiBean.setFrequency(noSamescanResultList.get(i).frequency+"");
                    realWifiList.add(wifiBean);
                    // Sorting and notifying after every add ends in the same order as sorting once
                    // at the end. The notify is needed because the adapter's own list was changed
                    // in place.
                    Collections.sort(realWifiList);
                    Logger.ee("WifiActivity sortScaResult wifiBean"+wifiBean.toString());
                    adapter.notifyDataSetChanged();
                }

            }
        }else {
            // When a scan returns nothing and location services are off, the user is asked to turn
            // them on.
            if (!WifiActivity.this.isLocationEnabled()) {
                Toast.makeText(this, getResources().getString(R.string.check_location_service_open), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Marks the current connection in the list, using connectType, and then rebuilds the list from
     * the scan.
     */
    public void wifiListChange() {
        // 当前连接的wifi
        WifiInfo wifiInfo = WifiSupport.getConnectedWifiInfo(WifiActivity.this);
        if (wifiInfo != null) {
            wifiListSet(wifiInfo.getSSID(), connectType);
        }
        sortScaResult();
    }
    /**
     * Resets every row to "未连接" and sorts. It then finds the first bean whose name, wrapped in
     * quotes, equals ssid, since WifiInfo SSIDs carry quotes: the bean Home matches "\"Home\"". A
     * copy of that bean is moved to position 0, labelled "已连接" when connected is 1 and "正在连接"
     * otherwise.
     */
    public void wifiListSet(String ssid, int connected) {
        if (mWifiSsid.getText().toString().trim().equals(ssid)) {
            return;
        }
        WifiBean wifiBeanNew = new WifiBean();
        // With an empty list there is nothing to mark, so it returns before any reset or sort.
        if (CollectionUtils.isNullOrEmpty(realWifiList) == true) return;
        for (int i = 0; i < realWifiList.size(); i++) {
            realWifiList.get(i).setState("未连接");
        }
        Collections.sort(realWifiList);
        int index = -1;
        for (int i = 0; i < realWifiList.size(); i++) {
            WifiBean wifi = realWifiList.get(i);
            // Only the first match is used, because index is set once.
            if (index == -1) {
                String wifiName = "\"" + wifi.getWifiName() + "\"";
                if (wifiName.equals(ssid)) {
                    wifiBeanNew.setLevel(wifi.getLevel());
                    wifiBeanNew.setWifiName(wifi.getWifiName());
                    wifiBeanNew.setFrequency(wifi.getFrequency());
                    wifiBeanNew.setCapabilities(wifi.getCapabilities());
                    if (connected == 1) wifiBeanNew.setState("已连接");
                    else wifiBeanNew.setState("正在连接");
                    index = i;
                }
            }
        }
        // When nothing matches, the list keeps its sorted order and the adapter is not notified.
        if (index != -1) {
            realWifiList.remove(index);
            realWifiList.add(0, wifiBeanNew);
            adapter.notifyDataSetChanged();
        }


    }
    /**
     * The adapter must be set up before the permission branch, because initRecycler leads to
     * sortScaResult, which calls adapter.notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_wifi);
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lineAbove.setVisibility(View.VISIBLE);
        lineBelow.setVisibility(View.GONE);
        adapter = new WifiListAdapter(WifiActivity.this,realWifiList,"wifi_signal");
        recyWifiList.setLayoutManager(new LinearLayoutManager(this));
        recyWifiList.setAdapter(adapter);
        // Only rows labelled "未连接" or "已连接" can be picked; "正在连接" rows are ignored. A pick
        // collapses the list, stores the selection, and rebuilds the list so the chosen network
        // drops out of it, since its name is now in the SSID field.
        adapter.setOnItemClickListener(new WifiListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int position,Object object) {
                if (CollectionUtils.isNullOrEmpty(realWifiList)) return;
                WifiBean wifiBean = realWifiList.get(position);
                if(wifiBean.getState().equals("未连接")|| wifiBean.getState().equals("已连接")){
                    recyWifiList.setVisibility(View.GONE);
                    mWifiSsid.setText(wifiBean.getWifiName());
                    selectWifiName = wifiBean.getWifiName();
                    selectCapabilities=wifiBean.getCapabilities();
                    selectFrequency=wifiBean.getFrequency();
                    lineAbove.setVisibility(View.VISIBLE);
                    lineBelow.setVisibility(View.GONE);
                    showHideWifiList.setImageResource(R.mipmap.icon_wifi_arrow_down);
                    sortScaResult();
                }

            }
        });
        // The WifiManager is taken from the application context, not the activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mHasPermission = checkPermission();
        // There are three cases. Permission missing with Wi-Fi on requests permission. Permission
        // held with Wi-Fi on fills the list. Wi-Fi off only shows a toast and does not ask for
        // permission.
        if (!mHasPermission&& WifiSupport.isOpenWifi(this)) {
            Logger.ee("WifiActivity onCreate mHasPermission:"+mHasPermission);
            requestPermission();
        } else if (mHasPermission && WifiSupport.isOpenWifi(this)) {
            Logger.ee("WifiActivity onCreate mHasPermission:"+mHasPermission);
            initRecycler();
        }else {
            Toast.makeText(this, getResources().getString(R.string.wifi_closed), Toast.LENGTH_SHORT).show();
        }
        Intent intentDeviceName = getIntent();
        // Read once and declared final so the Next listener can capture it and pass it on to
        // ShowQRcodeActivity.
        final String deviceNickName = intentDeviceName.getStringExtra("deviceNickName");
        Logger.ee("WifiActivity onCreate deviceNickName:"+deviceNickName);


        // Switches between masked and plain text and moves the cursor to the trimmed length. For
        // "abc " the cursor lands at 3, which is still inside the text.
        mPasswordHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show_password) {
                    show_password = false;
                    mPasswordHide.setImageResource(R.mipmap.icon_wifi_pwd_hidden);
                    mWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mWifiPassword.setSelection(mWifiPassword.getText().toString().trim().length());
                } else {
                    show_password = true;
                    mPasswordHide.setImageResource(R.mipmap.icon_wifi_pwd_key);
                    mWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mWifiPassword.setSelection(mWifiPassword.getText().toString().trim().length());
                }
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.ii("1");
                String ssid = mWifiSsid.getText().toString();
                String password = mWifiPassword.getText().toString();

                // Both fields must be non-empty; a value made only of spaces still passes this
                // check.
                if (ssid.length() == 0 || password.length() == 0) {
                    Toast.makeText(WifiActivity.this, getResources().getString(R.string.wifi_not_allow_empty), Toast.LENGTH_LONG).show();
                } else {
                    Logger.ii("WifiActivity mNext.setOnClickListener ssid:" + ssid);
                    Boolean is_current_wifi = true;
                    // A picked network is checked through its stored frequency string, which came
                    // from an int and so parses cleanly. A 5 GHz value stops the flow with a
                    // toast.
                    if (selectFrequency != null) {
                        is_current_wifi = false;
                        int freq = Integer.parseInt(selectFrequency);
                        Boolean is_5GHz = false;
                        if (freq > 4900 && freq < 5900) is_5GHz = true;
                        if (is_5GHz) {
                            Toast.makeText(WifiActivity.this, getResources().getString(R.string.please_check_wifi), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Logger.ii("WifiActivity mNext.setOnClickListener is_current_wifi:" + is_current_wifi);
                    if (is_current_wifi) {
                        // With no pick, the SSID field came from the current connection, so the
                        // live connection's band is checked.
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                        if (is_5GHz(wifiInfo)) {
                            Toast.makeText(WifiActivity.this, getResources().getString(R.string.please_check_wifi), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Intent intent = new Intent(WifiActivity.this, ShowQRcodeActivity.class);
                    intent.putExtra("ssid", ssid);
                    intent.putExtra("password", password);
                    intent.putExtra("deviceNickName", deviceNickName);
                    Logger.ii("WifiActivity mNext.setOnClickListener ssid:" + ssid);

                    // The QR screen's result comes back in onActivityResult under BUILD_QR_CODE.
                    startActivityForResult(intent, BUILD_QR_CODE);
                }
            }
        });
    }

    /**
     * The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }
    /**
     * Puts the picked name back into the SSID field when a stopped activity becomes visible again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.ii("WifiActivity onRestart selectWifiName:" + selectWifiName);
        if (selectWifiName != null) {
            mWifiSsid.setText(selectWifiName);
        }
    }

    /**
     * Registers a new receiver on every resume. WIFI_STATE_CHANGED_ACTION is a sticky broadcast,
     * so registering delivers the current state at once, and if Wi-Fi is already on the list is
     * rebuilt each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Unregisters the receiver and sets it to null, so onDestroy does not unregister it a second
     * time. Exceptions thrown by unregisterReceiver are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
            }
            wifiReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the picked network when the activity is destroyed.
        selectWifiName = null;
        // Normally already null by this point, because onPause has run.
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow simply closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Counts the request as successful only if no entry in grantResults is denied. On success the
     * list is filled when Wi-Fi is on; on failure the flag is cleared and a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean succeed = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    succeed = false;
                    break;
                }
            }
            if (succeed) { // 如果权限申请成功，就接着做需要权限的事。
                mHasPermission = true;
                // mHasPermission was just set to true, so only the Wi-Fi state decides this
                // branch.
                if (WifiSupport.isOpenWifi(this)&&mHasPermission){
                    initRecycler();
                }else {
                    Toast.makeText(this, getResources().getString(R.string.wifi_closed_or_not_authorization), Toast.LENGTH_SHORT).show();
                }
            } else {
                mHasPermission = false;
                Toast.makeText(this, getResources().getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * RESULT_OK from the QR screen is passed on to this activity's caller before finishing.
     * RESULT_CANCELED finishes without setting a result, and any other code keeps the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BUILD_QR_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == BUILD_QR_CODE && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Tapping the SSID text or the arrow toggles the list. When the list is open, lineBelow is
     * shown and lineAbove is hidden, and the arrow points up; closing reverses all three.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_ssid:
            case R.id.show_hide_wifi_list:
                Logger.ee("WifiActivity onPasswordHideClicked");
                if (recyWifiList.getVisibility() == View.VISIBLE) {
                    Logger.ee("WifiActivity recyWifiList.getVisibility() == View.VISIBLE");
                    recyWifiList.setVisibility(View.GONE);
                    lineAbove.setVisibility(View.VISIBLE);
                    lineBelow.setVisibility(View.GONE);
                    showHideWifiList.setImageResource(R.mipmap.icon_wifi_arrow_down);
                } else {
                    Logger.ee("WifiActivity recyWifiList.getVisibility() == View.GONE");
                    recyWifiList.setVisibility(View.VISIBLE);
                    lineAbove.setVisibility(View.GONE);
                    lineBelow.setVisibility(View.VISIBLE);
                    showHideWifiList.setImageResource(R.mipmap.icon_wifi_arrow_up);
                }
                break;
            // These two cases do nothing, because onCreate gives mPasswordHide and mNext their own
            // listeners.
            case R.id.password_hide:
                break;
            case R.id.make_QRcode:

                break;
        }
    }
}
