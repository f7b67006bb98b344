/*
 * Runs the screen where a user names a new fingerprint and enrolls it on a lock over Bluetooth,
 * then stores it locally and uploads it. saveFingerprint checks the network, Bluetooth, location
 * and a unique non-empty remark, then builds pendingFingerprint. It posts message 14 if the device
 * is already connected, or message 0 to scan for the lock first. FingerprintHandler drives the
 * enrollment: each step message updates the step panel through showScanStep and sends the next
 * BleCommands.setFingerprint step. Message 19 carries a lock reply that handleScanResult turns
 * back into a step message or an error, and message 18 saves the finished record. A shared
 * TimeoutTimer is restarted on each step and cancelled on completion, on reply parsing and on
 * destroy, while canExit blocks the back key whenever a step is on screen.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.SetFingerprintCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.FingerprintChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.KeyboardUtils;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.util.VersionUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 蓝牙管理指纹
 *
 */

public class AddFingerprintActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    /**
     * These four panels are toggled so that showScanning, showScanStep and showResult each make
     * exactly one of scan, step or error visible, while progressLayout stays hidden in all three.
     */
    private View scanLayout;
    private View progressLayout;
    private View stepLayout;
    private View errorLayout;

    private EditText remarkInput;
    CheckBox noticeCheckBox;
    CheckBox regionCheckBox;

    private TextView statusText;
    private TextView countText;
    private TextView progressText;
    private GifImageView fingerGif;

    private ImageView errorIcon;
    private TextView errorText;
    private View errorActions;
    private View contentLayout;
    private Button doneButton;
    private Button retryButton;
    private Button closeButton;

    /**
     * Created while the activity is being built, so its messages run on that thread's looper;
     * every enrollment step and result passes through it.
     */
    FingerprintHandler handler = new FingerprintHandler(this);
    private User user;
    /**
     * Lock being enrolled, read from the intent extra or from saved state under the key
     * "EXTRA_LOCK"; initView and the handler use it without a null check.
     */
    Lock lock;
    /**
     * Built by saveFingerprint before any Bluetooth step; the handler reads its push type and
     * remark for each command and sets its finger id on completion, so it must exist before
     * message 14 is handled.
     */
    Fingerprint pendingFingerprint;
    /**
     * One listener instance serves both check boxes and is given this activity.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new AddFingerprintCheckedListener(this);
    /**
     * False while an enrollment step is displayed (set in showScanStep) and true again after
     * showResult; onKeyDown swallows the back key while it is false.
     */
    private boolean canExit = true;
    BleDevice device;
    /**
     * Starts at 0 and is copied into pendingFingerprint on save, from where every setFingerprint
     * command reads it.
     */
    int pushType = 0;
    /**
     * 15 second timeout with 1 second ticks; the BLE callback holds it, and the handler restarts
     * or cancels it through scanner.
     */
    private TimeoutTimer timeoutTimer = new TimeoutTimer(15 * 1000, 1000, new AddFingerprintTimeoutCallback(this));
    /**
     * Installed on the shared device in initDevice, so the device's events for this screen go
     * through it.
     */
    AbsBleCallback scanner = new AddFingerprintBleCallback(this, this, timeoutTimer);

    // 保存指纹
    private void saveFingerprint() {
        // The checks run in this order, and each failure shows a message and returns, so nothing
        // is sent to the lock unless network, Bluetooth, location and a remark are all ready.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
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

        // Trimmed first, so a remark made only of spaces counts as empty.
        String remark = remarkInput.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            showToastById(R.string.input_remark);
            return;
        }
        // 是否同名
        List<Fingerprint> fingerprints = DBHelper.getInstance().queryFingerprintByRemark(UserSession.getUserId(), lock.getSn(), remark);
        // Any local fingerprint with the same remark for this user and lock blocks the save and
        // shows the failure panel rather than a toast.
        if (fingerprints != null && fingerprints.isEmpty() == false) {
            showResult(false, getResources().getString(R.string.name_already_exists));
            return;
        }
        KeyboardUtils.hideKeyboard(remarkInput);

        // A fresh record per save; its finger id stays unset until the lock's final reply arrives
        // in message 18.
        pendingFingerprint = new Fingerprint();
        pendingFingerprint.setUser_id(UserSession.getUserId());
        pendingFingerprint.setSn(lock.getSn());
        pendingFingerprint.setRemark(remark);
        pendingFingerprint.setPush_type(pushType);
        // The timestamp is taken at save time, not when the lock finishes enrolling.
        pendingFingerprint.setUpdated_at(DateUtils2.getCurrentDateTime());
        // Connected: go straight to the first step, message 14. Otherwise message 0 starts a scan
        // and shows a loading dialog, and the steps then depend on later messages posted to
        // handler.
        if (device.isConnected()) {
            handler.sendEmptyMessage(14);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    private void initRemarkInput() {
        scanLayout = findViewById(R.id.layout_scan);
        remarkInput = (EditText) findViewById(R.id.editText_name);
        findViewById(R.id.button_save).setOnClickListener(this);
        // The same model check in the handler decides whether the remark is also sent to the lock
        // with each step.
        if ("TU1".equals(lock.getModel())) {
            // TU1锁备注最多10个字符
            remarkInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
    }

    private void initDevice() {
        // The device object comes from the application, so it is shared; setting its callback
        // routes its events to this screen's scanner.
        device = BaseApplication.getDevice();
        device.setCallback(scanner);
    }

    private void initScanLayout() {
        progressLayout = findViewById(R.id.layout_progress);
        findViewById(R.id.button_retry).setOnClickListener(this);
    }

    private void initButtons() {
        errorLayout = findViewById(R.id.layout_error);
        errorIcon = (ImageView) findViewById(R.id.imageView_resultIcon);
        errorText = (TextView) findViewById(R.id.textView_result);

        errorActions = findViewById(R.id.layout_actions);
        doneButton = (Button) findViewById(R.id.button_done);
        retryButton = (Button) findViewById(R.id.button_again);
        closeButton = (Button) findViewById(R.id.button_close);
        doneButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void initStatusViews() {
        stepLayout = findViewById(R.id.layout_status);
        statusText = (TextView) findViewById(R.id.textView_info);
        countText = (TextView) findViewById(R.id.textView_count);
        progressText = (TextView) findViewById(R.id.textView_progress);
        fingerGif = (GifImageView) findViewById(R.id.fingerGif);
        // Before any step, the count line and the first progress line use the same count as
        // showScanStep; for example, a count of 8 shows step 1 of 8.
        int fingerNum = getFingerprintCount();
        countText.setText(getResources().getString(R.string.fingerprint_count, fingerNum));
        progressText.setText(getResources().getString(R.string.fingerprint_adding, 1, fingerNum));
    }

    /**
     * Returns to the remark form; it is used at start, on retry and on try again.
     */
    private void showScanning() {
        contentLayout.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        stepLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void initView(View view) {
        // Later code uses lock without a null check, so the activity must be started with this
        // extra.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
        // Runs before the views are set up, so the callback is in place before any save can start.
        initDevice();

        titleBar = initTitleBar();
        titleBar.setTitle(R.string.add_fingerprint);
        contentLayout = findViewById(R.id.content_layout);

        View linkGatewayLayout = findViewById(R.id.linkGatewayLayout);
        noticeCheckBox = (CheckBox) findViewById(R.id.cb_notice_way);
        noticeCheckBox.setOnCheckedChangeListener(checkedListener);
        regionCheckBox = (CheckBox) findViewById(R.id.cb_pushType);
        regionCheckBox.setOnCheckedChangeListener(checkedListener);
        View regionTypeTip = findViewById(R.id.regionTypeTip);
        regionTypeTip.setOnClickListener(this);

        // The gateway section is hidden only when the gateway serial, SSID and cat serial are all
        // null or empty; any one of them being present shows it.
        if ((lock.getGateway_sn() == null || "".equals(lock.getGateway_sn())) && TextUtils.isEmpty(lock.getSsid()) && (lock.getCat_sn() == null || lock.getCat_sn().length() <= 0)) {
            linkGatewayLayout.setVisibility(View.GONE);
        } else {
            linkGatewayLayout.setVisibility(View.VISIBLE);
            // Within that section, the push-type box and its tip appear only when the session
            // country code equals "+86".
            if (UserSession.getCountryCode().equals("+86")) {
                regionCheckBox.setVisibility(View.VISIBLE);
                regionTypeTip.setVisibility(View.VISIBLE);
            } else {
                regionCheckBox.setVisibility(View.GONE);
                regionTypeTip.setVisibility(View.GONE);
            }
        }

        // These find the views that showScanning toggles, so they must run before it.
        initRemarkInput();
        initScanLayout();
        initStatusViews();
        initButtons();
        // 默认显示扫描布局
        showScanning();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                saveFingerprint();
                break;
            // Retry stops any running scan and asks the device to disconnect before showing the
            // form again.
            case R.id.button_retry:
                if (device != null) {
                    if (device.isScanning()) {
                        device.stopScan();
                    }
                    if (device.isConnected()) {
                        device.disconnectByUser();
                    }
                }
                titleBar.setVisibility(View.VISIBLE);
                showScanning();
                break;
            // Try again only shows the form and leaves any connection open, so a later save goes
            // straight to message 14 if the device is still connected.
            case R.id.button_again:
                showScanning();
                break;
            case R.id.button_done:
                finish();
                break;
            case R.id.button_close:
                finish();
                break;
            // The tip icon opens the info dialog built in getContentView.
            case R.id.regionTypeTip:
                getContentView();
                break;
        }
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }

    /**
     * Reads the activity through a weak reference and ignores a message once it has been cleared.
     * Step messages 14–17 and 105–108 map to step orders 0–3 and 4–7, and each one shows that step
     * and then sends setFingerprint with the same order.
     */
    class FingerprintHandler extends Handler {
        private WeakReference<AddFingerprintActivity> activityRef;
        /**
         * The uid sent with every step; it is assigned only in message 14, so steps after the
         * first reuse the value chosen there.
         */
        private String lastUid = "";

        public FingerprintHandler(AddFingerprintActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddFingerprintActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Case 0 restarts the timer first, so its 15 second window counts from the
                        // start of the scan.
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        device.startScanForLock(activity.lock);
                        showLoadingDialog();
                        break;
                    case 5:
                        // Any reply here ends the flow as a failure, and the empty text makes
                        // showResult use the default failure message.
                        SetNetworkTimeCommand netTime = (SetNetworkTimeCommand) msg.obj;
                        showResult(false, "");
                        break;
                    case 14:// 第一次录入
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        SetFingerprintCommand response = (SetFingerprintCommand) msg.obj;
                        // Normal step text needs a reply with status 0 and result 10. A message
                        // sent by sendEmptyMessage, as from saveFingerprint, has no obj and takes
                        // the false branch.
                        if (response != null) {
                            if (response.getStatus() == 0
                                    && response.getResult() == 10) {
                                showScanStep(0, true);
                            } else {
                                showScanStep(0, false);
                            }
                        } else {
                            showScanStep(0, false);
                        }
                        // Without a user the flow stops: message 19 with no obj reaches
                        // handleScanResult(null), which shows the generic failure.
                        if (activity.user == null) {
                            Logger2.error("Extra_user=null when adding a fingerprint");
                            handler.sendEmptyMessage(19);
                            return;
                        }
                        // Levels below 2 use the lock's uid and others use the user's own uid;
                        // buildFingerprintJson applies the same rule for the server.
                        if (activity.user.getLevel() < 2) {
                            lastUid = activity.lock.getUid();
                        } else {
                            lastUid = activity.user.getUid();
                        }
                        // TU1锁需要附带备注
                        if ("TU1".equals(lock.getModel())) {
                            // Sends 1, the chosen uid, step order 0, 0 and the push type, plus the
                            // remark only for this model.
                            BleCommands.setFingerprint(1, lastUid, 0, 0, activity.pendingFingerprint.getPush_type(), activity.pendingFingerprint.getRemark());
                        } else {
                            BleCommands.setFingerprint(1, lastUid, 0, 0, activity.pendingFingerprint.getPush_type(), null);
                        }

                        break;
                    case 15:
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        SetFingerprintCommand firstTimeCommand = (SetFingerprintCommand) msg.obj;
                        if (firstTimeCommand != null) {
                            if (firstTimeCommand.getStatus() == 0
                                    && firstTimeCommand.getResult() == 10) {
                                showScanStep(1, true);
                            } else {
                                showScanStep(1, false);
                            }
                        } else {
                            showScanStep(1, false);
                        }
                        if ("TU1".equals(lock.getModel())) {
                            BleCommands.setFingerprint(1, lastUid, 1, 0, activity.pendingFingerprint.getPush_type(), activity.pendingFingerprint.getRemark());
                        } else {
                            BleCommands.setFingerprint(1, lastUid, 1, 0, activity.pendingFingerprint.getPush_type(), null);
                        }
                        break;
                    case 16:
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        SetFingerprintCommand thirdTimeCommand = (SetFingerprintCommand) msg.obj;
                        if (thirdTimeCommand != null) {
                            if (thirdTimeCommand.getStatus() == 0
                                    && thirdTimeCommand.getResult() == 10) {
                                showScanStep(2, true);
                            } else {
                                showScanStep(2, false);
                            }
                        } else {
                            showScanStep(2, false);
                        }
                        if ("TU1".equals(lock.getModel())) {
                            BleCommands.setFingerprint(1, lastUid, 2, 0, activity.pendingFingerprint.getPush_type(), activity.pendingFingerprint.getRemark());
                        } else {
                            BleCommands.setFingerprint(1, lastUid, 2, 0, activity.pendingFingerprint.getPush_type(), null);
                        }
                        break;
                    case 17:
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        SetFingerprintCommand fourTimeCommand = (SetFingerprintCommand) msg.obj;
                        if (fourTimeCommand != null) {
                            if (fourTimeCommand.getStatus() == 0
                                    && fourTimeCommand.getResult() == 10) {
                                showScanStep(3, true);
                            } else {
                                showScanStep(3, false);
                            }
                        } else {
                            showScanStep(3, false);
                        }
                        if ("TU1".equals(lock.getModel())) {
                            BleCommands.setFingerprint(1, lastUid, 3, 0, activity.pendingFingerprint.getPush_type(), activity.pendingFingerprint.getRemark());
                        } else {
                            BleCommands.setFingerprint(1, lastUid, 3, 0, activity.pendingFingerprint.getPush_type(), null);
                        }
                        break;
                    case 18:
                        // 指纹成功
                        if (scanner != null) {
                            // Cancelled rather than restarted, because no further step follows in
                            // this flow.
                            scanner.cancelTimer();
                        }
                        SetFingerprintCommand complete = (SetFingerprintCommand) msg.obj;
                        if (complete != null) {
                            // The reply's mode field becomes the finger id; for example, mode 3
                            // stores finger_id 3.
                            int fid = complete.getMode();
                            activity.pendingFingerprint.setFinger_id(fid);
                            // 删除本地
                            List<Fingerprint> fingerprints = DBHelper.getInstance().queryFingerprints(UserSession.getUserId(), lock.getSn(), fid);
                            if (fingerprints != null && fingerprints.isEmpty() == false) {
                                DBHelper.getInstance().deleteFingerprint(fingerprints.get(0));
                            }

                            DBHelper.getInstance().insertFingerprint(activity.pendingFingerprint);
                            // Posted after the insert, so a subscriber that reloads the list finds
                            // the new record.
                            EventBus.getDefault().post(new FingerprintChangedEvent());
                            showToastById(R.string.fingerprint_added);
                            showResult(true, null);
                            // 把指纹添加到服务器
                            addFingerprintToServer(activity.pendingFingerprint);
                        }
                        break;
                    case 19:
                        // The timer is cancelled while the reply is parsed; any step message
                        // dispatched from it restarts the timer.
                        if (scanner != null) {
                            scanner.cancelTimer();
                        }
                        handleScanResult((SetFingerprintCommand) msg.obj);
                        break;
                    case 106:
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        SetFingerprintCommand response2 = (SetFingerprintCommand) msg.obj;
                        if (response2 != null) {
                            if (response2.getStatus() == 0
                                    && response2.getResult() == 10) {
                                showScanStep(5, true);
                            } else {
                                showScanStep(5, false);
                            }
                        } else {
                            showScanStep(5, false);
                        }
                        if ("TU1".equals(lock.getModel())) {
                            BleCommands.setFingerprint(1, lastUid, 5, 0, activity.pendingFingerprint.getPush_type(), activity.pendingFingerprint.getRemark());
                        } else {
                            BleCommands.setFingerprint(1, lastUid, 5, 0, activity.pendingFingerprint.getPush_type(), null);
                        }
                        break;
                    case 107:
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        SetFingerprintCommand response3 = (SetFingerprintCommand) msg.obj;
                        if (response3 != null) {
                            if (response3.getStatus() == 0
                                    && response3.getResult() == 10) {
                                showScanStep(6, true);
                            } else {
                                showScanStep(6, false);
                            }
                        } else {
                            showScanStep(6, false);
                        }
                        if ("TU1".equals(lock.getModel())) {
                            BleCommands.setFingerprint(1, lastUid, 6, 0, activity.pendingFingerprint.getPush_type(), activity.pendingFingerprint.getRemark());
                        } else {
                            BleCommands.setFingerprint(1, lastUid, 6, 0, activity.pendingFingerprint.getPush_type(), null);
                        }
                        break;
                    case 108:
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        SetFingerprintCommand response4 = (SetFingerprintCommand) msg.obj;
                        if (response4 != null) {
                            if (response4.getStatus() == 0
                                    && response4.getResult() == 10) {
                                showScanStep(7, true);
                            } else {
                                showScanStep(7, false);
                            }
                        } else {
                            showScanStep(7, false);
                        }
                        if ("TU1".equals(lock.getModel())) {
                            BleCommands.setFingerprint(1, lastUid, 7, 0, activity.pendingFingerprint.getPush_type(), activity.pendingFingerprint.getRemark());
                        } else {
                            BleCommands.setFingerprint(1, lastUid, 7, 0, activity.pendingFingerprint.getPush_type(), null);
                        }
                        break;
                    case 105:
                        if (scanner != null) {
                            scanner.restartTimer();
                        }
                        SetFingerprintCommand response5 = (SetFingerprintCommand) msg.obj;
                        if (response5 != null) {
                            if (response5.getStatus() == 0
                                    && response5.getResult() == 10) {
                                showScanStep(4, true);
                            } else {
                                showScanStep(4, false);
                            }
                        } else {
                            showScanStep(4, false);
                        }
                        if ("TU1".equals(lock.getModel())) {
                            BleCommands.setFingerprint(1, lastUid, 4, 0, activity.pendingFingerprint.getPush_type(), activity.pendingFingerprint.getRemark());
                        } else {
                            BleCommands.setFingerprint(1, lastUid, 4, 0, activity.pendingFingerprint.getPush_type(), null);
                        }
                        break;
                }
            }
        }

        /**
         * 处理锁返回的录入结果，按录入次数分发
         *
         * @param data 锁返回的数据
         */
        private void handleScanResult(SetFingerprintCommand data) {
            // A null reply, including the one posted when no user is set, shows the generic
            // failure text.
            if (data == null) {
                showResult(false, getResources().getString(R.string.failure_add_fingerprint));
                return;
            }
            // With result 10, getResult2 chooses the step message; for example, result2 2 posts
            // message 16, which shows order 2 and sends step 2.
            int code = data.getResult();
            if (code == 10) {
                // A result2 outside 0–7 posts nothing, which leaves the current screen up with the
                // timer cancelled by message 19.
                switch (data.getResult2()) {
                    case 0:
                        // Posting instead of calling directly queues the step behind messages that
                        // are already waiting.
                        handler.obtainMessage(14, data).sendToTarget();
                        break;
                    case 1:
                        handler.obtainMessage(15, data).sendToTarget();
                        break;
                    case 2:
                        handler.obtainMessage(16, data).sendToTarget();
                        break;
                    case 3:
                        handler.obtainMessage(17, data).sendToTarget();
                        break;
                    case 4:
                        handler.obtainMessage(105, data).sendToTarget();
                        break;
                    case 5:
                        handler.obtainMessage(106, data).sendToTarget();
                        break;
                    case 6:
                        handler.obtainMessage(107, data).sendToTarget();
                        break;
                    case 7:
                        handler.obtainMessage(108, data).sendToTarget();
                        break;
                }
            } else {
                // Any other result code is turned into text through
                // SetFingerprintCommand.getMessageResId.
                String error = activityRef.get().getString(SetFingerprintCommand.getMessageResId(code));
                showResult(false, error);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the scan, cancelling the timer and clearing queued messages keep any pending
        // step from running after destroy.
        if (device.isScanning()) {
            device.stopScan();
        }
        if (scanner != null) {
            scanner.cancelTimer();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) while a step is showing; the back key after a result,
        // and all other keys, pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExit) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The lock is restored under the same key used for the intent extra, and the user is taken
        // from it.
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    protected void getContentView() {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.setTitle(R.string.region_tip_msg);
            builder.hideView(1);
            builder.setMessage(R.string.changjia_tip_msg);
            builder.setPositiveButton(R.string.i_know, null);
            builder.show();
        }
    }

    public int getFingerprintCount() {
        // Defaults to 8 steps. Three model strings drop to 4 when
        // VersionUtils.isVersionLowerOrEqual returns false for their threshold against the lock's
        // sw_ver; if that check returns true, the lock keeps 8.
        int fingerNum = 8;
        if (lock != null) {
            // The model must be non-null whenever a lock is set, because it is trimmed before
            // being compared.
            String model = lock.getModel().trim();
            if ("E1".equals(model) && !VersionUtils.isVersionLowerOrEqual("2.2.3", lock.getSw_ver())) {
                fingerNum = 4;
            } else if ("C1N".equals(model) && !VersionUtils.isVersionLowerOrEqual("1.2.3", lock.getSw_ver())) {
                fingerNum = 4;
            } else if ("C1".equals(model) && !VersionUtils.isVersionLowerOrEqual("1.15.0", lock.getSw_ver())) {
                fingerNum = 4;
            }
        }
        return fingerNum;
    }

    private void addFingerprintToServer(Fingerprint fingerprint) {
        // Sends the body and the session token to the add endpoint; the reply goes to
        // AddFingerprintRequestCallback.
        String requestBody = buildFingerprintJson(fingerprint);
        HttpClient.post("/app/lock/finger/add", UserSession.getToken(), requestBody,
                new AddFingerprintRequestCallback(this, this));
    }

    private String buildFingerprintJson(Fingerprint fingerprint) {
        // Stays empty if a JSONException is thrown, and the request is then sent with an empty
        // body.
        String json = "";
        JSONObject root = new JSONObject();
        // user must be set here; the uid follows the same level rule as message 14.
        String lastUid = user.getLevel() < 2 ? lock.getUid() : user.getUid();
        try {
            root.put("sn", lock.getSn());
            root.put("uid", lastUid);
            root.put("finger_id", fingerprint.getFinger_id());
            root.put("remark", fingerprint.getRemark());
            root.put("push_type", fingerprint.getPush_type());
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public View createContentView() {
        View rootView = View.inflate(this, R.layout.activity_add_fingerprint, null);
        return rootView;
    }

    /**
     * Shows the step panel for order 0–7. The progress line shows order+1 of getFingerprintCount;
     * for example, order 3 on a 4-step lock passes 4 and 4.
     */
    private void showScanStep(int order, boolean result) {
        dismissLoadingDialog();
        // Back stays blocked until showResult sets this again.
        canExit = false;
        contentLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        stepLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        // result picks gray prompt text or red retry text; orders 4–7 then replace the text with
        // their own prompt but keep that color.
        if (result) {
            statusText.setTextColor(getResources().getColor(R.color.c_666666));
            statusText.setText(R.string.comm_tip_putYourFinger);
        } else {
            statusText.setTextColor(getResources().getColor(R.color.c_ee5555));
            statusText.setText(R.string.comm_tip_putYourFingerError);
        }
        int fingerNum = getFingerprintCount();
        switch (order) {
                case 0:
                    // Order 0 resets both text lines but leaves the animation and the count line's
                    // visibility as they are.
                    countText.setText(getResources().getString(R.string.fingerprint_count, fingerNum));
                    progressText.setText(getResources().getString(R.string.fingerprint_adding, 1, fingerNum));
                    break;
                case 1:
                    // From the second step on, the total count line is hidden and nothing in this
                    // screen shows it again.
                    countText.setVisibility(View.INVISIBLE);
                    progressText.setText(getResources().getString(R.string.fingerprint_adding, 2, fingerNum));
                    fingerGif.setImageResource(R.mipmap.finger_2);
                    GifDrawable gifDrawable = ((GifDrawable) fingerGif.getDrawable());
                    // Each step animation is set to play 30 loops.
                    gifDrawable.setLoopCount(30);
                    break;
                case 2:
                    progressText.setText(getResources().getString(R.string.fingerprint_adding, 3, fingerNum));
                    fingerGif.setImageResource(R.mipmap.finger_3);
                    gifDrawable = ((GifDrawable) fingerGif.getDrawable());
                    gifDrawable.setLoopCount(30);
                    break;
                case 3:
                    progressText.setText(getResources().getString(R.string.fingerprint_adding, 4, fingerNum));
                    fingerGif.setImageResource(R.mipmap.finger_4);
                    gifDrawable = ((GifDrawable) fingerGif.getDrawable());
                    gifDrawable.setLoopCount(30);
                    break;
                case 4:
                    statusText.setText(R.string.comm_tip_putYourFingerSecond);
                    progressText.setText(getResources().getString(R.string.fingerprint_adding, 5, fingerNum));
                    fingerGif.setImageResource(R.mipmap.finger_5);
                    gifDrawable = ((GifDrawable) fingerGif.getDrawable());
                    gifDrawable.setLoopCount(30);
                    break;
                case 5:
                    statusText.setText(R.string.comm_tip_putYourFingerThird);
                    progressText.setText(getResources().getString(R.string.fingerprint_adding, 6, fingerNum));
                    fingerGif.setImageResource(R.mipmap.finger_6);
                    gifDrawable = ((GifDrawable) fingerGif.getDrawable());
                    gifDrawable.setLoopCount(30);
                    break;
                case 6:
                    statusText.setText(R.string.comm_tip_putYourFingerForth);
                    progressText.setText(getResources().getString(R.string.fingerprint_adding, 7, fingerNum));
                    fingerGif.setImageResource(R.mipmap.finger_7);
                    gifDrawable = ((GifDrawable) fingerGif.getDrawable());
                    gifDrawable.setLoopCount(30);
                    break;
                case 7:
                    statusText.setText(R.string.comm_tip_putYourFingerFifth);
                    progressText.setText(getResources().getString(R.string.fingerprint_adding, 8, fingerNum));
                    fingerGif.setImageResource(R.mipmap.finger_8);
                    gifDrawable = ((GifDrawable) fingerGif.getDrawable());
                    gifDrawable.setLoopCount(30);
                    break;
        }
    }

    void showResult(boolean result, String failResult) {
        // Ends a flow: hides the loading dialog and allows the back key again.
        dismissLoadingDialog();
        canExit = true;
        titleBar.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        stepLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // Success shows only the done button. Failure shows the retry and close actions with
        // failResult, or the default text when failResult is null or empty.
        if (result == true) {
            errorIcon.setBackgroundResource(R.mipmap.comm_ic_success);
            errorText.setText(R.string.success_add_fingerprint);
            errorActions.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            errorIcon.setBackgroundResource(R.mipmap.comm_no);
            if (TextUtils.isEmpty(failResult)) {
                errorText.setText(R.string.failure_add_fingerprint);
            } else {
                errorText.setText(failResult);
            }
            errorActions.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        }

    }

}
