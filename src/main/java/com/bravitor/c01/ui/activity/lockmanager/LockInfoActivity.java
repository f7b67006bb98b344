/*
 * Shows a lock's serial number and component versions and, on sync, refreshes them over Bluetooth,
 * saves them locally and uploads them. checkAndStartSync checks Bluetooth, location and network,
 * then posts a code to LockInfoHandler, which runs the sync as a chain of messages: 0 scans for
 * the lock, 3 sets the lock's clock, 4 leads to 81 which syncs time, 82 leads to 40 which reads
 * device info, and 41 applies that info, stores it and uploads it. The handler, syncState and
 * deviceListener are shared by these steps, and the listener's timer is restarted before each
 * Bluetooth step.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.DeviceInfoCommand;
import com.bravitor.c01.c.command.NetworkCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LockInfoActivity extends BaseActivity {
    private TitleBar titleBar;

    private BleDevice device;

    /**
     * Read from the "EXTRA_LOCK" extra or restored from instance state; it stays null when the
     * intent has no extras, and the info rows then keep their layout text.
     */
    Lock lock;

    private LinearLayout gatewayRow;
    private LinearLayout wifiRow;
    private LinearLayout videoRow;

    private TextView snText;
    private TextView hwVerText;
    private TextView swVerText;
    private TextView zbVerText;
    private TextView bleVerText;
    private TextView tpVerText;
    private TextView fingerVerText;
    private TextView nbVerText;
    private TextView wifiVerText;
    private TextView videoVerText;

    private TextView imeiText;
    private LinearLayout imeiRow;

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity;
     * each sync step is a message code it handles.
     */
    LockInfoHandler handler = new LockInfoHandler(this);

    /**
     * -1 when idle or after a timeout, 1 while the clock is being set, 2 while time is being
     * synced.
     */
    int syncState = -1;

    /**
     * Built once with this activity and installed on the shared device by bindDevice.
     */
    private AbsBleCallback deviceListener = new LockInfoCommandCallback(this, this);

    @Override
    public View createContentView() {
        View layout = View.inflate(this, R.layout.activity_lock_info, null);
        return layout;
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        // Extras without a lock close the screen at once; with no extras at all, setup continues
        // with a null lock.
        if(null != bundle) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if(null == lock) {
                finish();
                return;
            }
        }

        titleBar =initTitleBar();
        titleBar.setTitle(R.string.header_title_lock_info);
        titleBar.setStyle(1);

        // Must run before any sync, since checkAndStartSync and the handler use device.
        bindDevice();

        findViewById(R.id.btn_sync).setOnClickListener(new LockInfoClickListener(this));
        findViewById(R.id.layout_init_date);
        gatewayRow = (LinearLayout) findViewById(R.id.row_gateway);
        findViewById(R.id.layout_expire_date);
        snText = (TextView) findViewById(R.id.text_lock_sn);
        swVerText = (TextView) findViewById(R.id.text_sw_ver);
        hwVerText = (TextView) findViewById(R.id.text_hw_ver);
        bleVerText = (TextView) findViewById(R.id.text_ble_ver);
        tpVerText = (TextView) findViewById(R.id.text_tp_ver);
        fingerVerText = (TextView) findViewById(R.id.text_finger_ver);
        zbVerText = (TextView) findViewById(R.id.text_zb_ver);
        nbVerText = (TextView) findViewById(R.id.text_nb_ver);
        imeiText = (TextView) findViewById(R.id.text_nb_imei);
        imeiRow = (LinearLayout) findViewById(R.id.row_nb_imei);
        wifiRow = (LinearLayout) findViewById(R.id.LL_WiFi_versions);
        videoRow = (LinearLayout) findViewById(R.id.LL_video_versions);
        videoVerText = (TextView) findViewById(R.id.text_vid_ver);
        wifiVerText = (TextView) findViewById(R.id.text_WiFi_ver);

        if(null != lock) {
            // Hides the IMEI row for null, empty or all-zero values: "0000" matches ^[0]*$ while
            // "1000" does not.
            if(TextUtils.isEmpty(lock.getImei()) || lock.getImei().matches("^[0]*$")) {
                imeiRow.setVisibility(View.GONE);
            } else {
                imeiRow.setVisibility(View.VISIBLE);
            }

            imeiText.setText(lock.getImei());

            // Characters 3 to 6 of the display serial are tested against the codes in order and
            // the first hit wins, but replace acts on the whole string; getShowSn must return at
            // least seven characters or substring throws. Example: "AB-5301234" gives key "5301",
            // so every "530" becomes "503", giving "AB-5031234".
            String lockNo = lock.getShowSn();
            String lockNoKey = lockNo.substring(3, 7);
            if (lockNoKey.contains("530")) {
                lockNo = lockNo.replace("530", "503");
            } else if (lockNoKey.contains("531")) {
                // The 531 to 534 patterns include three trailing spaces, so the text changes only
                // where the code is directly followed by three spaces; otherwise it is shown
                // unchanged.
                lockNo = lockNo.replace("531   ", "503-NB");
            } else if (lockNoKey.contains("532")) {
                lockNo = lockNo.replace("532   ", "503-NT");
            } else if (lockNoKey.contains("533")) {
                lockNo = lockNo.replace("533   ", "503-NM");
            } else if (lockNoKey.contains("534")) {
                lockNo = lockNo.replace("534   ", "503-NU");
            } else if (lockNoKey.contains("C30")) {
                lockNo = lockNo.replace("C30", "C3");
            } else if (lockNoKey.contains("C32")) {
                lockNo = lockNo.replace("C32", "C3");
            } else if (lockNoKey.contains("E20")) {
                lockNo = lockNo.replace("E20", "E2");
            }

            snText.setText(lockNo);

            String hardwareVer = lock.getHw_ver();
            if(!TextUtils.isEmpty(hardwareVer)) {
                // Shown with a "P" prefix, so "3" becomes "P3"; an empty value leaves the view as
                // laid out.
                hardwareVer = "P" + hardwareVer;
                hwVerText.setText(hardwareVer);
            }

            swVerText.setText(lock.getSw_ver());
            bleVerText.setText(lock.getBle_ver());
            tpVerText.setText(lock.getTp_ver());

            String gatewayVersion = lock.getZb_ver();

            // The gateway row appears only when the lock has a non-empty gateway serial.
            if(lock.getGateway_sn() != null && !"".equals(lock.getGateway_sn())) {
                gatewayRow.setVisibility(View.VISIBLE);
                zbVerText.setText(gatewayVersion);
            } else {
                gatewayRow.setVisibility(View.GONE);
            }

            // The Wi-Fi row is shown for models C32, C30 and TU1 that have an SSID; nothing here
            // hides it otherwise.
            if(("C32".equals(lock.getModel()) || "C30".equals(lock.getModel()) || "TU1".equals(lock.getModel()))
                    && !TextUtils.isEmpty(lock.getSsid())) {
                wifiVerText.setText(lock.getWifi_ver());
                wifiRow.setVisibility(View.VISIBLE);
            }

            // Model E20 shows the video row here even when its version is empty.
            if("E20".equals(lock.getModel())) {
                videoRow.setVisibility(View.VISIBLE);
                videoVerText.setText(lock.getVideo_sw_version());
            }
        }
    }

    /**
     * EventBus subscriber: copies only the battery value, and only from a lock equal to this one
     * by Lock.equals; applyDeviceInfo also posts a LockHolder for this same lock.
     */
    @Subscribe
    public void onEvent(LockHolder holder) {
        if (null != holder) {
            Lock syncLock = holder.getLock();
            if (null != lock && lock.equals(syncLock)) {
                String battery = syncLock.getBattery();
                lock.setBattery(battery);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * Checks run in this order and the first that fails shows its message and stops; device must
     * already be set by bindDevice.
     */
    final void checkAndStartSync() {
        if(!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_not_enable);
            return;
        }

        if(!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off_message);
            return;
        }

        if(!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }

        // 已连接则直接设置时间，否则先扫描连接
        if(device.isConnected()) {
            // When connected, go straight to setting the clock (code 3); otherwise scan and
            // connect first (code 0).
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Called after applyDeviceInfo has updated lock, so the uploaded JSON carries the versions
     * just read; the loading dialog opens before the request is sent.
     */
    private void storeLockInfo() {
        showLoadingDialogWithText(R.string.sync_updating);
        String json = buildLockJson();
        HttpClient.post("/app/locks/info/store", UserSession.getToken(), json, new LockInfoRequestCallback(this, this));
    }

    /**
     * 初始化当前的蓝牙设备
     */
    private void bindDevice() {
        // Uses the application-wide device rather than a new one and installs this activity's
        // deviceListener on it.
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    /**
     * Returns "" when lock is null or a JSONException occurs, since json is set only after every
     * put succeeds. A getter returning null leaves its key out, as org.json's put removes a key
     * for a null value.
     */
    private String buildLockJson() {
        if(null == lock) {
            return "";
        }

        JSONObject obj = new JSONObject();
        String json = "";

        try {
            obj.put("sn", lock.getSn());
            obj.put("remark", lock.getRemark());
            obj.put("imei", lock.getImei());
            obj.put("zb_mac", lock.getZb_mac());
            obj.put("ble_mac", lock.getBle_mac());
            obj.put("hw_ver", lock.getHw_ver());
            obj.put("sw_ver", lock.getSw_ver());
            obj.put("zb_ver", lock.getZb_ver());
            obj.put("nb_ver", lock.getNb_ver());
            obj.put("tp_ver", lock.getTp_ver());
            obj.put("ble_ver", lock.getBle_ver());
            obj.put("finger_ver", lock.getFinger_ver());
            obj.put("models", lock.getModels());
            obj.put("wifi_ver", lock.getWifi_ver());
            obj.put("model", lock.getModel());
            obj.put("vid_ver",lock.getVideo_sw_version());
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Each command getter fills the version named by the local it is assigned to, so getChannel
     * supplies the hardware version and getSerialNo the software version; this mapping decides
     * which text view and lock field gets each value.
     */
    private void applyDeviceInfo(DeviceInfoCommand command) {
        int hwVer = command.getChannel();
        String swVer = command.getSerialNo();
        String bleVer = command.getAppVersion();
        String fingerVer = command.getSystemVersion();
        String tpVer = command.getKernelVersion();
        String zbVer = command.getHardwareVersion();
        String nbVer = command.getFirmwareVersion();
        String wifiVer = command.getModelVersion();

        String lastSyncTime = DateUtils2.getCurrentDateTime();

        bleVerText.setText(bleVer);
        // hwVer is an int, so 2 is shown as "P2" and stored as "2".
        hwVerText.setText("P" + hwVer);
        swVerText.setText(swVer);
        nbVerText.setText(nbVer);
        zbVerText.setText(zbVer);
        tpVerText.setText(tpVer);
        fingerVerText.setText(fingerVer);
        wifiVerText.setText(wifiVer);

        // The text views above change even when lock is null; the lock fields, row visibility,
        // database write and events all need it.
        if(null != lock) {
            lock.setHw_ver("" + hwVer);
            lock.setSw_ver(swVer);
            lock.setBle_ver(bleVer);
            lock.setFinger_ver(fingerVer);
            lock.setTp_ver(tpVer);
            lock.setZb_ver(zbVer);
            lock.setNb_ver(nbVer);
            lock.setLast_sync_info_time(lastSyncTime);
            lock.setWifi_ver(wifiVer);
            // Battery levels and video versions are taken only from an extended command; otherwise
            // the lock keeps its earlier values.
            if(command.extended) {
                Logger2.warn("LockSettingActivity  battery= " + command.getDeviceType() + ", Li_Battery = " + command.getDeviceSubtype() + ", video_sw_version = " + command.getMcuVersion());
                lock.setBattery("" + command.getDeviceType());
                lock.setBattery1("" + command.getDeviceSubtype());
                lock.setVideo_sw_version(command.getMcuVersion());
                lock.setVideo_hw_version(command.getBleVersion());
            }
            // Unlike initView, the gateway row here also needs a non-empty gateway version from
            // the command.
            if(!TextUtils.isEmpty(zbVer) && lock.getGateway_sn() != null && !"".equals(lock.getGateway_sn())) {
                gatewayRow.setVisibility(View.VISIBLE);
                zbVerText.setText(zbVer);
            } else {
                gatewayRow.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(lock.getImei()) || lock.getImei().matches("^[0]*$")) {
                imeiRow.setVisibility(View.GONE);
            } else {
                imeiRow.setVisibility(View.VISIBLE);
            }

            // The Wi-Fi row is shown here for C30 and C32 with an SSID and is never hidden, so a
            // row already shown by initView stays shown.
            if(("C30".equals(lock.getModel()) || "C32".equals(lock.getModel())) && !TextUtils.isEmpty(lock.getSsid())) {
                wifiVerText.setText(wifiVer);
                if(wifiRow.getVisibility() != View.VISIBLE) {
                    wifiRow.setVisibility(View.VISIBLE);
                }
            }

            // The video row needs a non-empty video version here, which comes from an extended
            // command or the stored lock.
            if("E20".equals(lock.getModel()) && !TextUtils.isEmpty(lock.getVideo_sw_version())) {
                videoRow.setVisibility(View.VISIBLE);
                videoVerText.setText(lock.getVideo_sw_version());
            }

            // Saved locally first, then SecondLockHolder and LockHolder are posted; this
            // activity's onEvent receives the LockHolder and copies the battery back onto the same
            // object.
            DBHelper.getInstance().updateLock(lock);
            EventBus.getDefault().post(new SecondLockHolder(lock));
            EventBus.getDefault().post(new LockHolder(lock));
        }
    }

    /**
     * Inner class: each case calls the activity's members directly, and the weak reference is only
     * checked for null before a message is handled.
     */
    class LockInfoHandler extends Handler {
        private WeakReference<LockInfoActivity> activityRef;

        public LockInfoHandler(LockInfoActivity activity) {
            activityRef = new WeakReference<LockInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() != null) {
                switch (msg.what) {
                    // 扫描并连接门锁
                    case 0:
                        // The listener's timer is restarted before each Bluetooth step, here and
                        // in codes 40 and 81.
                        if (null != deviceListener) {
                            deviceListener.restartTimer();
                        }
                        device.startScanForLock(lock);
                        break;
                    // 设置门锁时间
                    case 3:
                        showLoadingDialogWithText(R.string.sync_set_sync);
                        syncState = 1;
                        // The clock is set in whole seconds: 1700000000123 ms becomes 1700000000.
                        BleCommands.setTime(System.currentTimeMillis() / 1000L);
                        break;
                    case 4:
                        Logger2.info("Time setting is successful");
                        // A successful clock set chains straight into the time sync step.
                        this.sendEmptyMessage(81);
                        break;
                    // 超时
                    case 5:
                        // Timeout: resets syncState to idle and closes the dialog.
                        syncState = -1;
                        dismissLoadingDialog();
                        showToastById(R.string.sync_timeout);
                        break;
                    // 读取门锁信息
                    case 40:
                        if (null != deviceListener) {
                            deviceListener.restartTimer();
                        }
                        showLoadingDialogWithText(R.string.sync_reading_lock_info);
                        BleCommands.syncDeviceInfo();
                        break;
                    case 41: {
                        // A null command counts as a failed read, the same outcome as code 42.
                        DeviceInfoCommand command = (DeviceInfoCommand) msg.obj;
                        if (null != command) {
                            applyDeviceInfo(command);
                            showToastById(R.string.sync_lock_info_done);
                            // The upload runs after the success toast and opens its own loading
                            // dialog.
                            storeLockInfo();
                        } else {
                            showToastById(R.string.sync_lock_info_failed);
                            dismissLoadingDialog();
                        }
                    }
                    break;
                    case 42:
                        showToastById(R.string.sync_lock_info_failed);
                        dismissLoadingDialog();
                        break;
                    // 同步门锁时间
                    case 81:
                        if (null != deviceListener) {
                            deviceListener.restartTimer();
                        }
                        // The time sync step marks syncState as 2.
                        syncState = 2;
                        BleCommands.syncTime();
                        break;
                    case 82: {
                        NetworkCommand command = (NetworkCommand) msg.obj;
                        if (null != command) {
                            Logger2.info("Time synchronization succeeded" + Arrays.toString(command.getAddress()));
                        }
                        // Moves on to reading lock info even when the message carries no
                        // NetworkCommand.
                        this.sendEmptyMessage(40);
                    }
                    break;
                    case 83:
                        showToastById(R.string.sync_lock_info_failed);
                        dismissLoadingDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
