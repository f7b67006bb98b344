/*
 * Adds a wrist band to a lock as soon as the screen opens, and shows the flow in three panels:
 * waiting, progress and result. initView reads lock and wrist from the extras, binds the panels,
 * attaches deviceCallback to the shared Bluetooth device and calls addWrist. addWrist posts code 0
 * (scan) or 26 (configure) to AfterAddHandler after 100 ms. Case 26 sends the setupNfc add
 * command; code 29 shows success and saves the new wrist id to the server, while codes 30 and 5
 * show a failure with a retry button. canExit blocks the back key while the progress panel is
 * showing. timeoutTimer is shared with deviceCallback.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WristSetPermissionAfterAddActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private View waitingView, progressView, resultView;
    private ImageView statusIcon;
    private TextView statusText;
    private View retryView;
    private Button confirmButton, retryButton, closeButton;
    BleDevice device;
    AfterAddHandler handler = new AfterAddHandler(this);
    private Lock lock;
    private User user;
    Wrist wrist;

    /**
     * Set to false by showProgress and back to true by showResult. While it is false, onKeyDown
     * swallows the back key.
     */
    private boolean canExit = true;
    /**
     * Built with 15000 and 1000 and a countdown listener bound to this activity. The same instance
     * is handed to deviceCallback.
     */
    private TimeoutTimer timeoutTimer = new TimeoutTimer(15000, 1000, new WristSetPermissionCountdownListener(this));

    AbsBleCallback deviceCallback = new WristSetPermissionAfterAddCallback(this, this, timeoutTimer);

    /**
     * 处理扫描、加手环和结果展示的消息
     */
    class AfterAddHandler extends Handler {

        private final WeakReference<WristSetPermissionAfterAddActivity> activityRef;

        public AfterAddHandler(WristSetPermissionAfterAddActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WristSetPermissionAfterAddActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The handler reads and writes the activity's fields and views directly; the weak
            // reference only guards against a collected activity.
            switch (msg.what) {
                case 0: //开始扫描
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    // The loading dialog covers the scan and is dismissed by case 26 once the
                    // device is ready.
                    showLoadingDialog();
                    device.startScanForLock(lock);
                    break;
                case 26: //开始进行手环配置
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    dismissLoadingDialog();
                    showProgress();
                    // A null user posts 30 with no command, so case 30 ends up showing the
                    // lock_no_reply text instead of sending anything.
                    if (user == null) {
                        Logger2.error("Extra_user = null when adding a card");
                        sendEmptyMessage(30);
                    } else {
                        // Adds the wrist (first argument 1) with its new code and the user's start
                        // and end times. The uid is the lock's uid when the user's level is below
                        // 2, and the user's own uid otherwise; for example, level 3 uses
                        // user.getUid().
                        BleCommands.setupNfc(1, user.getLevel() < 2 ? lock.getUid() : user.getUid(), 0,
                                wrist.getCode(), 0, 0, 0,
                                user.getStart_time(), user.getEnd_time(), 0);
                    }
                    break;
                case 29://设置完成
                    // Success is shown before the server request is made. result3 of the reply
                    // becomes the wrist id that is sent in the body.
                    showResult(true, null);
                    SetNFCCommand command = (SetNFCCommand) msg.obj;
                    if (command != null) {
                        int wristId = command.getResult3();
                        wrist.setWrist_id(wristId);
                        updateWristPermission(wrist);
                    }
                    break;
                case 30:
                    command = (SetNFCCommand) msg.obj;
                    if (command != null) {
                        // Turns the lock's result code into a message; a missing command falls
                        // back to lock_no_reply.
                        int errorResId = SetNFCCommand.getMessageResId(command.getResult());
                        showResult(false, activityRef.get().getString(errorResId));
                    } else {
                        showResult(false, activityRef.get().getString(R.string.lock_no_reply));
                    }
                    break;
                case 5:
                    SetNetworkTimeCommand setNetworkTimeCommand = (SetNetworkTimeCommand)msg.obj;
                    // The empty message makes showResult fall back to the wrist_permission_failed
                    // text.
                    showResult(false, "");
                    break;

            }
        }
    }


    /**
     * Called from initView and again by retry. Each call stores a fresh random code on the wrist.
     * The 100 ms delay lets the current click or layout finish before scanning or configuring
     * starts.
     */
    private void addWrist() {
        String randomPassword = Wrist.getRandomPassword();
        wrist.setCode(randomPassword);

        if (device.isConnected()) {
            handler.sendEmptyMessageDelayed(26, 100);
        } else {
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * 展示加手环进度界面
     */
    private void showProgress() {
        // Locks the back key while the lock is being configured.
        canExit = false;
        waitingView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }


    private void initDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    /**
     * Binds the waiting panel and its cancel control, which is routed to onClick under cancel_s.
     */
    private void initHeader() {
        waitingView = findViewById(R.id.group__waiting);
        View cancelS = findViewById(R.id.cancel_s);
        cancelS.setOnClickListener(this);
    }

    private void initProgressView() {
        progressView = findViewById(R.id.group__scaning);
    }

    /**
     * Binds the result panel and its buttons: confirm and close finish the activity, and retry
     * runs addWrist again.
     */
    private void initButtons() {
        resultView = findViewById(R.id.group__result);
        statusIcon = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_tip);
        retryView = findViewById(R.id.group__retry);
        confirmButton = findViewById(R.id.btn_confirm);
        retryButton = findViewById(R.id.btn_retry);
        closeButton = findViewById(R.id.btn_close);
        confirmButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }


    /**
     * Views must be bound and the callback attached before addWrist, because the handler shows
     * panels and the device reports back through deviceCallback.
     */
    @Override
    public void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            wrist = (Wrist) bundle.getSerializable("EXTRA_WRIST");
            if (lock != null) {
                user = lock.getUser();
            }
        }
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.wrist_set_permission_title);
        titleBar.setStyle(1);
        initHeader();
        initProgressView();
        initButtons();
        initDevice();
        addWrist();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_confirm:
                finish();
                break;
            case R.id.btn_retry:
                addWrist();
                break;
            case R.id.btn_close:
                finish();
                break;
            // Stops any scan and drops the connection before leaving, so the shared device is not
            // left working for a closed screen.
            case R.id.cancel_s://返回
                if (device != null) {
                    if (device.isScanning()) {
                        device.stopScan();
                    }
                    if (device.isConnected()) {
                        device.disconnectByUser();
                    }
                }
                finish();
                break;
        }

    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops scanning and removes every pending message, including the delayed 0 and 26 posts
        // from addWrist, so none of them run after destruction.
        if (device.isScanning()) {
            device.stopScan();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key while progress is showing; otherwise the
                // default handling applies.
                if (canExit) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View createContentView() {
        View view = View.inflate(this, R.layout.activity_wrist_set_permission_after_add, null);
        return view;
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            wrist = (Wrist) savedInstanceState.getSerializable("EXTRA_WRIST");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_WRIST", wrist);
    }

    /**
     * Produces the same body as the permission screen: wrist_id and remark as JSON, or an empty
     * string on JSONException.
     */
    private String buildPermissionBody(Wrist wrist) {
        JSONObject object = new JSONObject();

        String uid;
        User user = lock.getUser();
        if (user.getLevel() < 2) {
            uid = lock.getUid();
        } else {
            uid = user.getUid();
        }

        String result = "";
        try {
            object.put("wrist_id", wrist.getWrist_id());
            object.put("remark", wrist.getRemark());
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Ends the flow and lets back work again. On success it hides the retry row and shows confirm;
     * on failure it shows retry and close instead.
     */
    void showResult(boolean success, String message) {
        canExit = true;
        titleBar.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        if (success) {
            statusIcon.setBackgroundResource(R.mipmap.ic_success);
            statusText.setText(R.string.wrist_permission_granted);
            retryView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setBackgroundResource(R.mipmap.ic_fail);
            // Both null and "" choose the generic failure text; any other message is shown as
            // given.
            if (TextUtils.isEmpty(message)) {
                statusText.setText(R.string.wrist_permission_failed);
            } else {
                statusText.setText(message);
            }

            retryView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }
    }


    //提交手环权限到服务器
    private void updateWristPermission(Wrist wrist) {
        // Posts to the lock's serial and the wrist's device id. The save callback receives this
        // activity twice.
        String url = "/app/lock/wrist/update/" + lock.getSn() + "/" + wrist.getDevice_id();
        String body = buildPermissionBody(wrist);
        HttpClient.sendRequest(url, UserSession.readToken(), body, new WristSetPermissionAfterAddSaveCallback(this, this));

    }


}
