/*
 * Runs a lock firmware upgrade over Bluetooth and shows its progress and result on screen. The
 * lock comes from the arguments or saved state, and the firmware list and detail data come from
 * event-bus holders. The upgrade button, after Bluetooth and location checks, gives the list to
 * LockOtaManager and runs a RefreshStatusTask. Progress reaches UpdateHandler: what 1 updates the
 * ring, 2 reports failure and 3 starts server polling. CommandHandler handles command results (91
 * sends the next file, 0 connects, 2 and 161 fail). Both handlers share the manager, device, lock
 * and timers held in the fragment's fields.
 */
package com.bravitor.c01.firmware.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.ble.OtaBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.customview.RoundProgressBar;
import com.bravitor.c01.event.FirmwareDataHolder;
import com.bravitor.c01.event.FirmwareListHolder;
import com.bravitor.c01.greendao.Firmware;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetFirmwareResult;
import com.bravitor.c01.net.EventRegistry;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.ui.activity.gateway.GatewayUpgradeDetailActivity;
import com.bravitor.lock.ui.activity.ota.LockOtaManager;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are set only by initViews from onCreateView, so resetProgress, showProgress and
 * showResult need the view to be created first.
 */
public class OtaUpdateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 根布局
     */
    private View rootView;

    /**
     * 升级中状态
     */
    private View updatingProgressView;

    /**
     * 结果显示区域
     */
    private View updatingContentView;

    /**
     * 升级中文字状态
     */
    private TextView upgradingStatusText;

    /**
     * 进度环
     */
    private RoundProgressBar progressBar;

    /**
     * 标题文字
     */
    private TextView upgradingTitleText;

    /**
     * 百分比文字
     */
    private TextView percentText;

    /**
     * 结果图标
     */
    private ImageView resultIcon;

    /**
     * 结果文字
     */
    private TextView resultText;

    /**
     * 升级详情入口
     */
    private TextView detailLink;

    /**
     * Made visible by showResult on failure and hidden on success.
     */
    private View retryView;

    /**
     * Visible only after a successful result, and it finishes the host activity the same way the
     * close button does.
     */
    private Button doneButton;

    private Button upgradeButton;

    private Button closeButton;

    /*
    传递升级包文件信息
     */
    private GetFirmwareResult.FirmwareData firmwareData;

    /*
    传递锁信息
     */
    Lock lock;


    /**
     * Field initializers run top to bottom, so this handler must be declared before
     * upgradeManager, whose constructor receives it.
     */
    private UpdateHandler updateHandler = new UpdateHandler(this);

    /**
     * 升级管理
     */
    LockOtaManager upgradeManager = new LockOtaManager(this, updateHandler);

    /**
     * 命令管理
     */
    CommandHandler commandHandler = new CommandHandler(this);
    /**
     * Created by schedulePoll, and cancelled in onDestroyView and when a failed result is shown.
     */
    Timer pollTimer;
    /**
     * 超时计时
     */
    private TimeoutTimer timeoutTimer = new TimeoutTimer(200000L, 1000L, new CountdownCallback(this));

    /**
     * 升级中标志
     */
    boolean isUpgrading = false;

    /**
     * Filled by the FirmwareListHolder event; while it is null or empty, the upgrade button resets
     * the panel and stops there.
     */
    ArrayList<Firmware> firmwareList;
    /**
     * Built after upgradeManager and timeoutTimer in field order, so both exist when they are
     * passed in here.
     */
    OtaBleCallback deviceListener = new UpgradeDeviceCallback(this, this, upgradeManager, timeoutTimer);

    /**
     * Null until the first onStart, so CommandHandler's connect case depends on onStart having
     * already run.
     */
    BleDevice device;

    boolean pendingRetry = false;

    /**
     * Reused by onUpgradeStopped, while startUpgrade submits a fresh RefreshStatusTask each time.
     */
    Runnable refreshTask = new RefreshStatusTask(this);

    /**
     * Called from every onStart, so the fragment's listener replaces whatever callback the shared
     * device had when the screen becomes visible again.
     */
    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    private void bindButtons(){
        this.updatingContentView = rootView.findViewById(R.id.v_updating_content);
        resultIcon = rootView.findViewById(R.id.ic_update_result);
        resultText = rootView.findViewById(R.id.txt_update_result);
        retryView = rootView.findViewById(R.id.v_retry);
        // button
        doneButton = rootView.findViewById(R.id.btn_done);
        upgradeButton = rootView.findViewById(R.id.btn_upgrade);
        closeButton = rootView.findViewById(R.id.btn_close);
        doneButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    private void bindProgressViews() {
        upgradingStatusText = rootView.findViewById(R.id.txt_update_msg);
        progressBar = rootView.findViewById(R.id.progress_upgrading);
        upgradingTitleText = rootView.findViewById(R.id.txt_upgrading);
        percentText = rootView.findViewById(R.id.txt_percent);
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // update detail link
        detailLink = rootView.findViewById(R.id.v_upgrade_detail);
        // The detail link opens GatewayUpgradeDetailActivity with the current firmware data and
        // lock.
        detailLink.setOnClickListener(this);

        this.updatingProgressView = rootView.findViewById(R.id.v_updating_progress);
        this.updatingContentView = rootView.findViewById(R.id.v_updating_content);

        // These run after the two panels are found, and each binds its own group of views.
        bindProgressViews();
        bindButtons();
    }

    /**
     * Returns an empty string when lock is null or a JSONException occurs. Each firmware type maps
     * to one key (0 sw_ver, 1 tp_ver, 2 ble_ver, 7 zb_ver, 8 scu_ver, 9 wifi_ver), and other types
     * are skipped. JSONObject.put replaces an existing key, so if the list holds two type-0 files,
     * only the second version is sent.
     */
    private String buildReportJson() {
        if (lock == null) return "";
        JSONObject object = new JSONObject();
        try {
            object.put("sn", lock.getSn());
            object.put("remark", lock.getRemark());
            object.put("model", lock.getModel());
            if (firmwareList != null) {
                for (int i = 0; i < firmwareList.size(); i++) {
                    Firmware file = firmwareList.get(i);
                    int type = file.getType();
                    // 按固件类型上报版本号
                    switch (type) {
                        case 0:
                            object.put("sw_ver", file.getVersion());
                            break;
                        case 1:
                            object.put("tp_ver", file.getVersion());
                            break;
                        case 2:
                            object.put("ble_ver", file.getVersion());
                            break;
                        case 7:
                            object.put("zb_ver", file.getVersion());
                            break;
                        case 8:
                            object.put("scu_ver", file.getVersion());
                            break;
                        case 9:
                            object.put("wifi_ver", file.getVersion());
                            break;
                    }

                }
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void schedulePoll() {
        pollTimer = new Timer();
        // The first run comes 1 s after scheduling, then every 9 s (1 s, 10 s, 19 s, ...), on the
        // Timer's own thread and not the UI thread.
        pollTimer.schedule(new PollProgressTask(this), 1000, 9000);
    }

    public Lock getLock() {
        return lock;
    }

    /**
     * 获取升级进度
     */
    public void fetchProgress() {

        // If building the JSON fails, the request is still posted with an empty body. lock must be
        // non-null here because getSn is called without a check.
        String jsonData = "";
        try {
            JSONObject object = new JSONObject();
            object.put("sn", lock.getSn());
            jsonData = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(
                "/app/E2/getProgress",
                UserSession.getToken(),
                jsonData,
                new VideoUploadCallback(this, this)
        );
    }

    /**
     * 上报锁信息
     */
    public void uploadLockInfo() {

        // 上报升级信息到服务器
        String jsonData = buildReportJson();
        // The body is the result of buildReportJson, so it is an empty string when no lock is set.
        HttpClient.post(
                "/app/locks/info/store",
                UserSession.getToken(),
                jsonData,
                new FirmwareReportCallback(this, this)
        );
    }

    /**
     * 重置进度条控件
     */
    public void resetProgress() {
        // Switches back from the result panel to the progress panel and clears the ring, status
        // and percentage.
        updatingProgressView.setVisibility(View.VISIBLE);
        updatingContentView.setVisibility(View.GONE);
        upgradingStatusText.setText("");
        progressBar.setProgress(0);
        percentText.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_close:
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
                break;
            // firmwareData and lock may be null here if their event or argument never arrived.
            case R.id.v_upgrade_detail:

                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_OTA", firmwareData);
                bundle.putSerializable("EXTRA_LOCK", lock);
                openActivity(GatewayUpgradeDetailActivity.class, bundle);
                break;
            case R.id.btn_done:
                Activity activity_done = getActivity();
                if (null != activity_done) {
                    activity_done.finish();
                }
                break;
            case R.id.btn_upgrade:

                // These checks come before resetProgress, so a blocked attempt leaves the previous
                // result on screen.
                if (!BleUtils.isBluetoothEnabled()) {
                    showToastById(R.string.bt_disabled);
                    return;
                }
                if (!LocationUtil.isLocationReady()) {
                    showToastById(R.string.toast_en_location);
                    return;
                }
                pendingRetry = false;
                this.resetProgress();
                // This return comes after the reset, so with no firmware the screen shows an empty
                // progress panel.
                if (firmwareList == null || firmwareList.isEmpty()) return;
                // Drops any current link so that the upgrade begins from a fresh connection.
                device.disconnectByUser();
                isUpgrading = false;
                startUpgrade(firmwareList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments, lock stays null until onViewStateRestored supplies it.
        if (arguments == null || arguments.isEmpty()) {
            return;
        }
        lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cached root is reused, but a view can have only one parent, so it is detached first
        // to avoid an IllegalStateException when it is added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_ota_update, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (upgradeManager != null) {
            // Stops the manager's sending when the fragment is destroyed, which can be later than
            // onDestroyView.
            upgradeManager.cancelSend();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.info("otaUpdatingFragment onDestroy");
        // Stops server polling, scanning, the link and the listener's timer as soon as the view
        // goes away.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (device != null) {
            device.stopScan();
            device.disconnectByUser();
        }
        if (deviceListener != null) {
            deviceListener.cancelTimer();
        }

    }

    @Subscribe
    public void onEvent(FirmwareListHolder holder) {
        if (holder == null) return;
        firmwareList = holder.getFirmwares();
        // Posted 500 ms later on commandHandler, after the new list has been stored.
        commandHandler.postDelayed(new RefreshFirmwareTask(this), 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the arguments, so onViewStateRestored reads it back into
        // lock.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindDevice();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) return;
        // A saved lock overrides the one taken from the arguments in onCreate.
        lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
    }

    @Subscribe
    public void onEvent(FirmwareDataHolder holder) {
        if (holder != null) {
            this.firmwareData = holder.getFirmwareData();
        }
    }

    public static OtaUpdateFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        OtaUpdateFragment fragment = new OtaUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showProgress(String text, int progress, int percent) {
        // Visibility is changed only when needed, so repeated progress updates do not set it again
        // each time.
        if (updatingProgressView.getVisibility() == View.GONE) {
            updatingProgressView.setVisibility(View.VISIBLE);
        }

        if (updatingContentView.getVisibility() == View.VISIBLE) {
            updatingContentView.setVisibility(View.GONE);
        }

        upgradingTitleText.setText(R.string.upgrading);

        // An empty text keeps the previous status line. Every "zb" is replaced, so "zb 2" is shown
        // as "zigbee 2".
        if (!TextUtils.isEmpty(text)) {
            // 判断是否有zb，有则替换zigbee并输出
            if (text.contains("zb")) {
                text = text.replace("zb", "zigbee");
            }
            upgradingStatusText.setText(text);
        }
        this.progressBar.setProgress(progress);
        // The percentage is written as a whole number, so 42 shows as "42%".
        this.percentText.setText(percent + "%");
    }

    /**
     * The Bluetooth module update has started: its progress is polled until the manager reports
     * connected.
     */
    public void showStatus(String title, String message) {
        // The title and message are only logged, and the poller runs on its own thread.
        Logger2.info(title + " " + message);
        new Thread(new OtaResultPoller(this)).start();
    }

    /**
     * 显示升级结果
     *
     * @param success
     *            状态
     * @param message
     *            错误携带的消息
     */
    public void showResult(boolean success, String message) {

        updatingProgressView.setVisibility(View.GONE);
        updatingContentView.setVisibility(View.VISIBLE);

        if (success) {
            resultIcon.setBackgroundResource(R.mipmap.ic_upgrade_result_success);
            resultText.setText(R.string.gateway_upgraded);
            retryView.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            // On success the downloaded OTA directory is deleted, and the boolean result is
            // logged.
            boolean b = FileUtil2.deleteFileOrDirectory(FileUtil2.otaDir);
            Logger2.warn("Delete ota file " + b);
        } else {
            // A failure also stops server polling so no further progress requests are sent.
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            Logger2.warn("Upgrade ota failed");
            resultIcon.setBackgroundResource(R.mipmap.ic_upgrade_result_fail);
            retryView.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);

            // 判断升级失败的错误信息
            if (TextUtils.isEmpty(message)) {
                resultText.setText(R.string.gateway_upgrade_failed);
            } else {
                resultText.setText(message);
            }
        }
    }

    /**
     * 开启升级任务
     *
     * @param fileList
     *            固件列表
     */
    void startUpgrade(ArrayList<Firmware> fileList) {

        // These guards repeat the onClick checks, so calling this method directly still refuses an
        // empty list or a missing Bluetooth or location setting.
        if (fileList == null || fileList.isEmpty()) {
            Logger2.error("Upgrade file array is null or empty when otaUpdate");
            return;
        }

        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bt_disabled);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.toast_en_location);
            return;
        }
        // The list is given to the manager before the status task runs, so that task sees the new
        // files.
        upgradeManager.setFirmwares(fileList);
        EventRegistry.execute(new RefreshStatusTask(this));
    }

    public void onUpgradeStopped(String update_id, String msg) {

        // Clears the connected flag first, so the next 100% progress message can advance to the
        // next firmware again.
        upgradeManager.setConnected(false);
        EventRegistry.execute(refreshTask);
    }

    public class UpdateHandler extends Handler {

        private WeakReference<OtaUpdateFragment> fragmentRef;
        /**
         * These hold the last values from a what-1 message, and a failure message reuses progress
         * to redraw the ring at its last value.
         */
        int progress = 0;
        int stage = 0;
        int step = 0;

        public UpdateHandler(OtaUpdateFragment fragment) {
            fragmentRef = new WeakReference<OtaUpdateFragment>(fragment);
        }

        /**
         * 所属的界面
         */
        OtaUpdateFragment getFragment() {
            // Returns the enclosing fragment instance, which RescanDelayTask uses to reach
            // upgradeManager.
            return OtaUpdateFragment.this;
        }

        @Override
        public void handleMessage(final Message msg) {

            // A message handled on an interrupted thread is dropped.
            if (Thread.currentThread().isInterrupted()) return;

            switch (msg.what) {
                // 升级进度
                case 1:
                    // The array is laid out as [progress, stage, step], and progress is used both
                    // as the ring value and as the percentage.
                    int[] data = msg.getData().getIntArray("UPDATE_DATA");
                    progress = data[0];
                    stage = data[1];
                    step = data[2];
                    Logger2.warn("UPDATE_DATA:" + progress);
                    if (progress < 100) {
                        // 升级中
                        showProgress("", progress, progress);
                    }
                    else {
                        showProgress("", progress, progress);
                        // The connected flag makes this run once per file: if a second 100 message
                        // arrives, isConnected is already true, so nextFirmware is not called
                        // twice. After the connection closes, a rescan is scheduled 5 s later.
                        if (null != upgradeManager && !upgradeManager.isConnected()) {
                            upgradeManager.nextFirmware();
                            upgradeManager.setConnected(true);
                            Logger2.info("Ota upgrade ble successfully");
                            upgradeManager.closeConnection();
                            this.postDelayed(new RescanDelayTask(this), 5000);
                        }
                    }
                    break;
                // 升级失败
                case 2:
                    String errorCode = msg.getData().getString("ERROR_CODE");
                    // String concatenation turns a missing code into "Update Fail: null".
                    String errorMessage = "Update Fail: " + errorCode;

                    showProgress("", progress, progress);
                    if (null != upgradeManager) {
                        upgradeManager.onUpdateFailed(errorMessage);
                    }
                    break;
                case 3:
                    // Stops the listener's timer, then starts periodic server polling through
                    // schedulePoll.
                    deviceListener.cancelTimer();
                    schedulePoll();
                break;
                default:
                    break;
            }
        }
    }

    class CommandHandler extends Handler {

        private final WeakReference<OtaUpdateFragment> fragmentRef;

        public CommandHandler(OtaUpdateFragment fragment) {
            fragmentRef = new WeakReference<OtaUpdateFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OtaUpdateFragment fragment = fragmentRef.get();
            // Drops the message if the fragment has already been collected.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    if (null != upgradeManager) {
                        upgradeManager.onUpdateFailed(null);
                    }

                    if (null != device) {
                        device.disconnectByUser();
                    }
                    // 根据命令结果提示错误
                    BaseCommand command = (LoginCommand) msg.obj;
                    if (command != null) {
                        int err = command.getResult();
                        int res = LoginCommand.getErrorRes(err);
                        showToastById(res);
                    }
                    break;
                case 91:
                    if (upgradeManager == null) break;
                    LockOtaManager.OtaState state = upgradeManager.getState();
                    // Every *_FILE_READY state except BLE uses sendCommand, BLE uses
                    // sendOtaBleCommand, and any other state is ignored.
                    if (state == LockOtaManager.OtaState.TP_FILE_READY) {
                        upgradeManager.sendCommand();
                    } else if (state == LockOtaManager.OtaState.MCU_FILE_READY) {
                        upgradeManager.sendCommand();
                    } else if (state == LockOtaManager.OtaState.ZB_FILE_READY) {
                        upgradeManager.sendCommand();
                    } else if (state == LockOtaManager.OtaState.SC_FILE_READY) {
                        upgradeManager.sendCommand();
                    } else if (state == LockOtaManager.OtaState.WIFI_FILE_READY) {
                        upgradeManager.sendCommand();
                    } else if (state == LockOtaManager.OtaState.VIDEO_FILE_READY) {
                        upgradeManager.sendCommand();
                    } else if (state == LockOtaManager.OtaState.BLE_FILE_READY) {
                        upgradeManager.sendOtaBleCommand();
                    }
                    break;
                case 0:
                    // Uses the device bound in onStart and the current lock.
                    device.connect(lock);
                    break;
                case 161:
                    // The empty message makes showResult display the generic failure text.
                    showResult(false,"");
                    break;
                default:
                    break;
            }

        }
    }
}
