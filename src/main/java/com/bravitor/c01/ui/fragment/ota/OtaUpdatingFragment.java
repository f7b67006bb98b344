/*
 * Runs a lock's firmware update over Bluetooth and shows it in a connecting, updating or result
 * layout. A FirmwareSelectedEvent stores the firmware list, and startOta passes the files' local
 * paths to OtaManager. It then either connects the device or sends the update command through
 * FragmentHandler. Lock replies reach the DeviceCallback's onResponse, which picks the next
 * OtaManager step from the command code and the current OtaStep. A background runnable polls
 * transfer progress and hands it to UpdateHandler, which redraws the bar and, at 100 percent,
 * disconnects and rescans. uploadFirmwareInfo reports the chosen versions to the server and copies
 * them onto the lock.
 */
package com.bravitor.c01.ui.fragment.ota;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quintic.libota.bleGlobalVariables;
import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.ble.BleDevice;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.ble.DeviceCallback;
import com.bravitor.c01.ble.packet.BatteryResponse;
import com.bravitor.c01.ble.packet.BlePacket;
import com.bravitor.c01.ble.packet.CommandResponse;
import com.bravitor.c01.event.FirmwareSelectedEvent;
import com.bravitor.c01.event.LockBatteryEvent;
import com.bravitor.c01.event.LockInfoChangedEvent;
import com.bravitor.c01.greendao.Firmware;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.http.ApiResponse;
import com.bravitor.c01.http.HttpCallback;
import com.bravitor.c01.http.HttpClient;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.timer.TimeoutTimer.TimeoutListener;
import com.bravitor.c01.ui.activity.ota.OtaManager;
import com.bravitor.c01.ui.activity.ota.OtaManager.OtaState;
import com.bravitor.c01.ui.activity.ota.OtaManager.OtaStep;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.user.UserSession;
import com.bravitor.c01.util.AppUtil;
import com.bravitor.c01.util.LocationChecker;
import com.bravitor.c01.util.Logger2;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新过程显示
 */
public class OtaUpdatingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The lock travels under the key "EXTRA_LOCK". onCreate, onSaveInstanceState and
     * onViewStateRestored all use that same key, so it must match in every place.
     */
    public static OtaUpdatingFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        OtaUpdatingFragment fragment = new OtaUpdatingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    /**
     * Runs three steps on the main thread: message 0 connects, message 2 handles a failed battery
     * reply, and message 91 sends the OTA command for the current file.
     */
    private FragmentHandler fragmentHandler = new FragmentHandler(this);

    private UpdateHandler updateHandler = new UpdateHandler(this);
    /**
     * OtaManager gets updateHandler when it is built, and updateHandler reads the UPDATE_DATA and
     * ERROR_CODE messages that otaRunnable posts through sendUpdateMessage.
     */
    private OtaManager otaManager = new OtaManager(this, updateHandler);
    private Lock lock;//固件对应的门锁
    /**
     * Only the FirmwareSelectedEvent handler sets this list. Retry, buildFirmwareJson and the
     * version copy after upload all read it, and retry restarts nothing while it is null or empty.
     */
    private ArrayList<Firmware> firmwares;

    private View connectingLayout;
    private View updatingLayout;

    private TextView modelText;
    private ProgressBar progressBar;
    private TextView valueText;

    private View resultLayout;
    private ImageView resultImage;
    private TextView resultText;
    private View failLayout;
    private Button confirmButton;
    private Button retryButton;
    private Button cancelButton;

    private BleDevice otaDevice;
    /**
     * The timer runs 25 s and ticks each second. Only its finish does anything: it goes to
     * onConnectTimeout, which stops the update and disconnects.
     */
    private TimeoutTimer timeoutTimer = new TimeoutTimer(25 * 1000, 1000, new TimeoutListener() {
        @Override
        public void onTick(long leftMs) {

        }

        @Override
        public void onFinish() {
            if (deviceCallback != null) {
                deviceCallback.onConnectTimeout();
            }
        }
    });
    /**
     * Makes the 35 percent battery gate run once per attempt. The retry button clears it so the
     * next attempt checks the battery again.
     */
    private boolean batteryChecked = false;
    private DeviceCallback deviceCallback = new DeviceCallback(this, otaManager, timeoutTimer) {
        @Override
        public boolean isCheckRequired() {
            return false;
        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onScanFailed() {
            // Scan and connect failures look up the progress views again, show a Bluetooth error
            // and stop the update without disconnecting. The timeout handlers below also
            // disconnect.
            initProgressViews();
            showMessage(R.string.toast_ble_error);
            if (otaManager != null) {
                otaManager.stopUpdate();
            }
        }

        @Override
        public void onConnectFailed() {
            initProgressViews();
            showMessage(R.string.toast_ble_error);
            if (otaManager != null) {
                otaManager.stopUpdate();
            }
        }

        @Override
        public void onCommandTimeout() {
            initProgressViews();
            if (otaManager != null) {
                otaManager.stopUpdate();
            }
            if (otaDevice != null) {
                otaDevice.disconnect();
            }
        }

        @Override
        public void onConnectTimeout() {
            if (otaManager != null) {
                otaManager.stopUpdate();
            }
            if (otaDevice != null) {
                otaDevice.disconnect();
            }
        }

        @Override
        public void onDisconnected() {
            AppUtil.dismissProgress();
            // stopUpdate is skipped while the step is still UNSTART, so a disconnect before any
            // update step began stops nothing.
            if (otaManager != null && otaManager.getStep() != OtaStep.UNSTART) {
                otaManager.stopUpdate();
            }
        }

        @Override
        public void onResponse(BlePacket blePacket) {
            // The command code picks the branch. 1 carries a battery reading, 12 answers the OTA
            // commands, and 9 answers the restart command sent at step SEND_LOCK_RESTART_COMMAND.
            // Any other code is ignored.
            int code = blePacket.getCommand();
            int[] data = blePacket.getData();
            int value = blePacket.getResult();
            if (code == 1) {
                BatteryResponse batteryResponse = new BatteryResponse();
                batteryResponse.parse(data);
                // A battery reply that does not parse is treated like a command timeout: progress
                // views reset, the update stops and the device disconnects.
                if (!batteryResponse.isValid()) {
                    onCommandTimeout();
                } else {
                    // A result of 1 means success. Any other result goes to FragmentHandler
                    // message 2, which stops, disconnects and shows the lock's error text as a
                    // toast.
                    if (value == 1) {
                        int batteryResult = batteryResponse.getBattery();
                        // The battery is stored on the lock as a string and posted on the EventBus
                        // so subscribers see the new level.
                        lock.setBattery(batteryResult + "");
                        EventBus.getDefault().post(new LockBatteryEvent(lock));
                        if (!batteryChecked) {
                            batteryChecked = true;
                            // OTA is refused on low battery
                            if (batteryResult < 35) {
                                showResult(false, getResources().getString(R.string.low_battery_unsupport_ota));
                                otaDevice.close();
                                return;
                            }
                        }
                        initResultViews();
                        // The current step decides what follows the battery reply. A rescan before
                        // restart sends the restart command. A rescan for the next file posts
                        // message 91 only if OtaManager has another file prepared. A file in the
                        // TP, MCU or BLE ready step posts message 91 at once.
                        OtaStep otaStep = otaManager.getStep();
                        if (otaStep == OtaStep.LOCK_RESCAN_FOR_SEND_LOCK_RESTART_COMMAND) {
                            initProgressViews();
                            otaManager.sendLockRestartCommand();
                        } else if (otaStep == OtaStep.LOCK_RESCAN_FOR_SEND_NEXT_FILE) {
                            if (otaManager.getFileState() == OtaState.PREPARE_FILE_PREPARE) {
                                fragmentHandler.sendEmptyMessage(91);
                            }
                        } else if (otaStep == OtaStep.TP_FILE_READY
                                || otaStep == OtaStep.MCU_FILE_READY || otaStep == OtaStep.BLE_FILE_READY) {
                            fragmentHandler.sendEmptyMessage(91);
                        }
                    } else {
                        fragmentHandler.obtainMessage(2, batteryResponse).sendToTarget();
                    }
                }
            } else if (code == 12) {
                // On success, SEND_OTA_NOT_BLE_COMMAND streams the file at once.
                // SEND_OTA_BLE_COMMAND disconnects and calls reconnectForBleUpdate 5 s later.
                // LOCK_RESCAN_FOR_SEND_LOCK_RESTART_COMMAND sends the restart command. Other steps
                // do nothing.
                if (value == 1) {
                    initResultViews();
                    OtaStep otaStep = otaManager.getStep();
                    switch (otaStep) {
                        case SEND_OTA_NOT_BLE_COMMAND:
                            otaManager.sendFirmwareFile();
                            break;
                        case SEND_OTA_BLE_COMMAND:
                            initProgressViews();
                            Logger2.debug("发送ota升级蓝牙指令成功,断开蓝牙重新搜索连接");
                            otaManager.disconnect();
                            if (fragmentHandler != null) {
                                // The delayed reconnect is posted on fragmentHandler, so it runs
                                // on the main thread after the disconnect.
                                fragmentHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        otaManager.reconnectForBleUpdate();
                                    }
                                }, 5000);
                            }
                            break;
                        case LOCK_RESCAN_FOR_SEND_LOCK_RESTART_COMMAND:
                            initProgressViews();
                            otaManager.sendLockRestartCommand();
                            break;
                    }
                } else {
                    CommandResponse commandResponse = new CommandResponse();
                    commandResponse.parse(data);
                    if (!commandResponse.isValid()) {
                        onCommandTimeout();
                    } else {
                        int errMessage = commandResponse.getErrorCode();
                        // Error codes 0 and 1 move on to the next file instead of failing. If
                        // another file is prepared, the link drops and reconnectForNextFile
                        // carries on with it. Otherwise the update stops with the error toast, the
                        // same as for any other code.
                        if (errMessage == 1 || errMessage == 0) {
                            otaManager.nextFile();
                            if (otaManager.getFileState() == OtaState.PREPARE_FILE_PREPARE) {
                                Logger2.debug("该模块版本可以忽略,准备升级下一个模块前断开蓝牙,重连发下一个文件");
                                otaManager.disconnect();
                                initProgressViews();
                                otaManager.reconnectForNextFile();
                            } else {
                                initProgressViews();
                                if (otaManager != null) {
                                    otaManager.stopUpdate();
                                }
                                showToast(CommandResponse.getErrorMessage(errMessage));
                            }
                        } else {
                            initProgressViews();
                            if (otaManager != null) {
                                otaManager.stopUpdate();
                            }
                            showToast(CommandResponse.getErrorMessage(errMessage));
                        }
                    }
                }
            } else if (code == 9) {
                if (value == 1) {
                    // A restart reply counts only while the step is SEND_LOCK_RESTART_COMMAND.
                    // handleRestartReply then runs before finishUpdate.
                    if (otaManager.getStep() == OtaStep.SEND_LOCK_RESTART_COMMAND) {
                        initProgressViews();
                        Logger2.debug("收到门锁重启指令的回复");
                        otaManager.handleRestartReply();
                        otaManager.finishUpdate();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With missing or empty arguments, lock stays null. buildFirmwareJson then returns an
        // empty string.
        if (args != null && !args.isEmpty()) {
            lock = (Lock) args.getSerializable("EXTRA_LOCK");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's life. A later call detaches it from its old
        // parent and returns it again, so initDevice and the view lookups run only on the first
        // inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_ota_updating, container, false);
            initDevice();
            initStateViews();
        }
        return rootView;
    }

    private void initStateViews() {
        connectingLayout = rootView.findViewById(R.id.ll_connecting);
        updatingLayout = rootView.findViewById(R.id.ll_updating);
        resultLayout = rootView.findViewById(R.id.ll_result);
        initProgressViews();
        initResultViews();
    }

    /**
     * Callbacks call this again and again. Each call finds the views anew and sets the bar's
     * maximum to 100, but it never changes which layout is visible.
     */
    private void initProgressViews() {
        modelText = (TextView) rootView.findViewById(R.id.tv_updating_model);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressBar.setMax(100);
        valueText = (TextView) rootView.findViewById(R.id.tv_updating_value);
    }

    /**
     * Each call also sets this fragment again as the click listener of the confirm, retry and
     * cancel buttons.
     */
    private void initResultViews() {
        resultLayout = rootView.findViewById(R.id.ll_result);
        resultImage = (ImageView) rootView.findViewById(R.id.iv_result);
        resultText = (TextView) rootView.findViewById(R.id.tv_result);
        failLayout = rootView.findViewById(R.id.ll_fail);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showConnecting() {
        connectingLayout.setVisibility(View.VISIBLE);
        updatingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);

        modelText.setText("");
        progressBar.setProgress(0);
        valueText.setText("");
    }

    /**
     * Visibility changes only when needed, and an empty platform keeps the old model text. The bar
     * shows percentInStep out of 100 while the text shows totalPercent. For example, (x, 40, 70)
     * puts the bar at 40 and the text at "70%". UpdateHandler passes the same value for both.
     */
    public void showUpdating(String platform, int percentInStep, int totalPercent) {
        if (connectingLayout.getVisibility() == View.VISIBLE) {
            connectingLayout.setVisibility(View.GONE);
        }
        if (updatingLayout.getVisibility() == View.GONE) {
            updatingLayout.setVisibility(View.VISIBLE);
        }
        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(platform)) {
            modelText.setText(platform);
        }
        progressBar.setProgress(percentInStep);
        valueText.setText(totalPercent + "%");
    }

    /**
     * Success shows only the confirm button with the completion text. Failure shows the retry and
     * cancel layout with msg, or the default failure text when msg is empty.
     */
    public void showResult(boolean success, String msg) {
        connectingLayout.setVisibility(View.GONE);
        updatingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        if (success) {
            resultImage.setBackgroundResource(R.mipmap.ic_success);
            resultText.setText(R.string.ota_complete);
            failLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            resultImage.setBackgroundResource(R.mipmap.ic_fail);
            failLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            if (TextUtils.isEmpty(msg)) {
                resultText.setText(R.string.ota_update_fail);
            } else {
                resultText.setText(msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (otaManager != null) {
            // OtaManager is released when the fragment is destroyed, whatever step the update is
            // in.
            otaManager.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lock is saved here so onViewStateRestored can read it back under the same key after
        // the fragment is recreated.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    public Lock getLock() {
        return lock;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                FragmentActivity confirmActivity = getActivity();
                if (confirmActivity != null) {
                    confirmActivity.finish();
                }
                break;
            case R.id.btn_retry:
                // Retry always resets to the connecting view. With a firmware list it also
                // disconnects, clears the battery gate and restarts with the same files. Without
                // one, nothing more happens.
                showConnecting();
                if (firmwares != null && !firmwares.isEmpty()) {
                    otaDevice.disconnect();
                    batteryChecked = false;
                    startOta(firmwares);
                }
                break;
            case R.id.btn_cancel:
                FragmentActivity cancelActivity = getActivity();
                if (cancelActivity != null) {
                    cancelActivity.finish();
                }
                break;
        }
    }

    /**
     * The weak reference is checked before each message. The cases then read otaDevice, lock and
     * otaManager from the enclosing fragment.
     */
    private class FragmentHandler extends Handler {
        private final WeakReference<OtaUpdatingFragment> fragmentRef;

        public FragmentHandler(OtaUpdatingFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OtaUpdatingFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        // Starts the connection to the lock. The battery reply that follows in
                        // onResponse then posts message 91.
                        otaDevice.connect(lock);
                        break;
                    case 2:
                        if (otaManager != null) {
                            otaManager.stopUpdate();
                        }
                        if (otaDevice != null) {
                            otaDevice.disconnect();
                        }
                        BatteryResponse batteryResponse = (BatteryResponse) msg.obj;
                        if (batteryResponse != null) {
                            int errorCode = batteryResponse.getErrorCode();
                            showToast(BatteryResponse.getErrorMessage(errorCode));
                        }
                        break;
                    // TP and MCU files go out with sendOtaCommand, and the BLE file with
                    // sendBleOtaCommand. Any other step is left alone.
                    case 91:
                        if (otaManager != null) {
                            OtaStep otaStep = otaManager.getStep();
                            if (otaStep == OtaStep.TP_FILE_READY) {
                                otaManager.sendOtaCommand();
                            } else if (otaStep == OtaStep.MCU_FILE_READY) {
                                otaManager.sendOtaCommand();
                            } else if (otaStep == OtaStep.BLE_FILE_READY) {
                                otaManager.sendBleOtaCommand();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * 与BLE升级内核组件交互的界面显示
     */
    public class UpdateHandler extends Handler {
        /**
         * progress holds the last reported percentage, so an error message can redraw the bar
         * where the transfer stopped. updateValueB and updateValueC are only stored.
         */
        int progress = 0;
        int updateValueB = 0;
        int updateValueC = 0;

        private WeakReference<OtaUpdatingFragment> fragmentRef;

        public UpdateHandler(OtaUpdatingFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = null;
            String info = "";

            // Messages that arrive while the current thread is flagged as interrupted are dropped
            // without redrawing.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            switch (msg.what) {
                case 1:// update Message
                    data = msg.getData();
                    // The array is the 8-int buffer that otaRunnable fills from readProgress, and
                    // index 0 is the percentage.
                    int[] value = data.getIntArray("UPDATE_DATA");
                    progress = value[0];
                    updateValueB = value[1];
                    updateValueC = value[2];
                    if (progress < 100) {
                        showUpdating("", progress, progress);
                    } else {
                        showUpdating("", progress, progress);
                        // The isFinished flag makes this run once per update. setFinished(true)
                        // also ends the polling loop in otaRunnable, and the disconnect comes
                        // before the rescan 5 s later.
                        if (otaManager != null && !otaManager.isFinished()) {
                            otaManager.nextFile();
                            otaManager.setFinished(true);
                            Logger2.debug("ota升级ble成功");

                            otaManager.disconnect();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger2.debug("延迟5s重新扫描");
                                    otaManager.rescan();
                                }
                            }, 5000);
                        }
                    }
                    break;

                case 2:// Update Error Message
                    data = msg.getData();
                    String errCode = data.getString("ERROR_CODE");
                    info = "Update Fail: " + errCode;
                    // On error the bar is redrawn at the last known progress before the update is
                    // stopped.
                    showUpdating("", progress, progress);
                    if (otaManager != null) {
                        otaManager.stopUpdate();
                    }
                    break;
            }
        }
    }

    private void initDevice() {
        otaDevice = BaseApplication.getDevice();
        otaDevice.setCallback(deviceCallback);
    }

    private void startOta(ArrayList<Firmware> otaFirewares) {
        // The checks run in order and each one stops there. An empty list is only logged, while
        // Bluetooth off and location not allowed each show a message.
        if (otaFirewares == null || otaFirewares.isEmpty()) {
            Logger2.warn("otaUpdate时,升级文件数组为null或者empty");
        } else if (!BleUtils.isBluetoothEnabled()) {
            showMessage(R.string.please_turn_on_ble);
        } else if (!LocationChecker.isLocationAllowed()) {
            showMessage(R.string.please_allow_gps_permission);
        } else {
            ArrayList<String> otaLocalPaths = new ArrayList<>();
            for (int i = 0; i < otaFirewares.size(); i++) {
                otaLocalPaths.add(otaFirewares.get(i).getLocalPath());
            }
            otaManager.setFilePaths(otaLocalPaths);
            // PREPARE_FILE_PREPARE after setFilePaths means the files are ready. A connected
            // device gets message 91 at once. Otherwise message 0 connects first, and the battery
            // reply later posts 91. Any other state shows a file error and closes the activity.
            if (otaManager.getFileState() == OtaState.PREPARE_FILE_PREPARE) {
                if (otaDevice.isConnected()) {
                    fragmentHandler.sendEmptyMessage(91);
                } else {
                    fragmentHandler.sendEmptyMessage(0);
                }
            } else {
                showMessage(R.string.update_file_error);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public void startUpdate(String platform, String platform2) {
        // The finished flag must be cleared before the thread starts, or otaRunnable's loop would
        // exit at once. Each call starts a new thread.
        otaManager.setFinished(false);
        new Thread(otaRunnable).start();
    }

    Runnable otaRunnable = new Runnable() {
        @Override
        public void run() {
            int[] value = new int[8];
            bleGlobalVariables.otaResult result;

            // Polls every 100 ms until finished. An interruption during sleep is printed and the
            // loop goes on. A successful read posts the values as message 1. Any other result
            // stops the transfer, sets finished so the loop ends, and posts the result text as
            // message 2.
            while (!otaManager.isFinished()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Thread.currentThread().isInterrupted()) continue;

                result = otaManager.readProgress(value);

                if (result == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                    otaManager.sendUpdateMessage(1, "UPDATE_DATA", value);
                } else {
                    otaManager.stopTransfer();
                    otaManager.setFinished(true);
                    otaManager.sendUpdateMessage(2, "ERROR_CODE", OtaManager.getResultText(result));
                }
            }
        }
    };

    public void uploadFirmwareInfo() {
        String secondUrl = "/lock/info/store";
        String json = buildFirmwareJson();
        // Posts the JSON to /lock/info/store with the session token. Failure and error callbacks
        // do nothing.
        HttpClient.post(secondUrl, UserSession.getToken(), json, new HttpCallback(this) {
            @Override
            public void onResponse(Object o) {
                handleSuccess((ApiResponse) o);
            }

            public void handleSuccess(ApiResponse result) {
                // After the change event is posted, the versions are copied onto the local lock by
                // type: 0 to sw_ver, 1 to tp_ver and 2 to ble_ver. Other types are skipped.
                EventBus.getDefault().post(new LockInfoChangedEvent());
                if (firmwares != null) {
                    for (int i = 0; i < firmwares.size(); i++) {
                        Firmware firmware = firmwares.get(i);
                        switch (firmware.getType()) {
                            case 0:
                                lock.setSw_ver(firmware.getVersion());
                                break;
                            case 1:
                                lock.setTp_ver(firmware.getVersion());
                                break;
                            case 2:
                                lock.setBle_ver(firmware.getVersion());
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse result) {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The object holds sn and remark plus one version key per firmware type. For example,
     * firmwares of types 0 and 2 give sn, remark, sw_ver and ble_ver. A later firmware of the same
     * type overwrites the key, and a null lock or a JSONException returns an empty string.
     */
    private String buildFirmwareJson() {
        String json = "";
        if (lock == null) {
            return json;
        }
        JSONObject root = new JSONObject();
        try {
            root.put("sn", lock.getSn());
            root.put("remark", lock.getRemark());
            if (firmwares != null) {
                for (int i = 0; i < firmwares.size(); i++) {
                    Firmware firmware = firmwares.get(i);
                    switch (firmware.getType()) {
                        case 0:
                            root.put("sw_ver", firmware.getVersion());
                            break;
                        case 1:
                            root.put("tp_ver", firmware.getVersion());
                            break;
                        case 2:
                            root.put("ble_ver", firmware.getVersion());
                            break;
                    }
                }
            }
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Subscribe
    public void onEvent(FirmwareSelectedEvent event) {
        // The list is stored first. Starting 500 ms later on fragmentHandler runs startOta on the
        // main thread with whatever list is stored by then.
        if (event != null) {
            firmwares = event.getFirmwares();
            fragmentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startOta(firmwares);
                }
            }, 500);
        }
    }
}
