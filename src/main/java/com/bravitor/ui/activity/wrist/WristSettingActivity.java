/*
 * Settings screen for one bracelet bound to a lock. It reads the lock and bracelet from extras and
 * shows whether the bracelet is in use. It can open the permission screen or ask the server to
 * remove an unused bracelet. A Handler turns message codes into steps of an NFC clearing flow over
 * the shared BLE device. WristHolder events keep the shown status in step with the bracelet id,
 * and lock and bracelet survive recreation under the same keys as the extras.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.WristDeletedEvent;
import com.bravitor.c01.event.WristHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WristSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity only through a weak reference, so queued messages do not keep a finished
     * screen alive; once the activity is gone, messages are ignored.
     */
    WristSettingHandler handler = new WristSettingHandler(this);
    /**
     * Installed on the shared BLE device in onResume; the handler restarts its timer before each
     * BLE step.
     */
    private AbsBleCallback deviceCallback = new WristSettingCallback(this, this);
    private Lock lock;
    private User user;
    private Wrist wrist;
    private TitleBar titleBar;
    private LinearLayout permissionLayout;
    private BleDevice device;
    private TextView bindStatusText;
    private TextView unbindButton;

    private void registerDeviceCallback() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    @Override
    public void initView(View view) {
        Bundle b = getIntent().getExtras();
        if (null != b) {
            lock = (Lock) b.getSerializable("EXTRA_LOCK");
            wrist = (Wrist) b.getSerializable("EXTRA_WRIST");
            if (null != lock) {
                // The user is taken from the lock and decides which uid the NFC command sends.
                user = lock.getUser();
            }
        }
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.setup);
        titleBar.setStyle(1);
        permissionLayout = findViewById(R.id.layout_permission);
        bindStatusText = findViewById(R.id.tv_bind_status);
        unbindButton = findViewById(R.id.tv_unbind);
        permissionLayout.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        // The bracelet counts as in use only when it exists and its id is not -1; a missing
        // bracelet or id -1 shows not used.
        if (!(null == wrist || wrist.getWrist_id() == -1)) {
            bindStatusText.setText(R.string.used);
            bindStatusText.setTextColor(getResources().getColor(R.color.black_7d));
        } else {
            bindStatusText.setText(R.string.not_used);
            bindStatusText.setTextColor(getResources().getColor(R.color.color_gray_bf));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_permission:
                Bundle b = new Bundle();
                b.putSerializable("EXTRA_LOCK", lock);
                b.putSerializable("EXTRA_WRIST", wrist);
                openActivity(WristSetPermissionActivity.class, b);
                break;
            case R.id.tv_unbind:
                // The server delete is sent only for a bracelet whose id is -1, that is not in
                // use; an in-use bracelet only gets a toast.
                if (wrist.getWrist_id() == -1) {
                    showDefaultProgress();
                    deleteWrist(wrist);
                } else {
                    showToastById(R.string.wrist_has_been_linked);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(WristHolder holder) {
        if (null != holder) {
            Wrist w = holder.getWrist();
            if (null != w) {
                int id = w.getWrist_id();
                // The new id is copied into this screen's bracelet, so the unbind check and the
                // saved state see the updated status.
                wrist.setWrist_id(id);
                if (id == -1) {
                    bindStatusText.setText(R.string.not_used);
                    bindStatusText.setTextColor(getResources().getColor(R.color.color_gray_bf));
                } else {
                    bindStatusText.setText(R.string.used);
                    bindStatusText.setTextColor(getResources().getColor(R.color.black_7d));
                }
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Values saved in onSaveInstanceState replace those read from the extras, and the user is
        // taken again from the restored lock.
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            wrist = (Wrist) savedInstanceState.getSerializable("EXTRA_WRIST");
            if (null != lock) {
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared device is fetched again and given this screen's callback on each resume,
        // replacing whatever callback it held before.
        registerDeviceCallback();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_WRIST", wrist);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_setting_wrist, null);
    }

    /**
     * Delete a bracelet
     */
    private void deleteWrist(final Wrist wrist) {
        if (null == lock) {
            Logger2.error("Extra_lock = null when removing the bracelet");
            return;
        }
        // For serial S1 and device id AABBCC the path is /app/lock/wrist/delete/S1/AABBCC. The
        // body is empty and the reply goes to WristSettingSaveCallback.
        String url = "/app/lock/wrist/delete/" + lock.getSn() + "/" + wrist.getDevice_id();
        HttpClient.post(url, UserSession.getToken(), "", new WristSettingSaveCallback(this, this));

    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    class WristSettingHandler extends Handler {
        private WeakReference<WristSettingActivity> activityRef;

        public WristSettingHandler(WristSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WristSettingActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    // Code 5 closes the loading dialog and shows the cannot-connect message.
                    case 5:
                        dismissLoadingDialog();
                        showToastById(R.string.unable_to_connect_the_device);
                        break;
                    // Code 49 shows the updating dialog, restarts the callback's timer and only
                    // then sends the NFC setup command.
                    case 49:
                        showLoadingDialogWithText(R.string.upfating);
                        if (deviceCallback != null) {
                            deviceCallback.restartTimer();
                        }
                        // The uid sent is the lock's uid when the lock's user has a level below 2;
                        // otherwise it is the session's uid. The rest are zeros and empty strings
                        // apart from the bracelet id.
                        BleCommands.setupNfc(0, (user != null && user.getLevel() < 2) ? lock.getUid() : UserSession.getUid(), wrist.getWrist_id(), "", 0, 0, 0, "", "", 0);
                        break;

                    // Code 50 ends like a code-51 result of 4: a toast, a WristDeletedEvent, the
                    // server delete, and the screen closing.
                    case 50:
                        dismissLoadingDialog();
                        showToastById(R.string.clear_done);
                        EventBus.getDefault().post(new WristDeletedEvent());
                        deleteWrist(wrist);
                        finish();
                        break;

                    case 51:
                        dismissLoadingDialog();
                        SetNFCCommand command = (SetNFCCommand) msg.obj;
                        if (command != null) {
                            int result = command.getResult();
                            // Any other result gets its message from SetNFCCommand; a message
                            // without a command falls through to the upload-failure toast.
                            if (result == 4) {
                                showToastById(R.string.clear_done);
                                EventBus.getDefault().post(new WristDeletedEvent());
                                deleteWrist(wrist);
                                finish();
                                return;
                            } else {
                                showToastById(SetNFCCommand.getMessageResId(result));
                            }
                            break;
                        }
                        showToastById(R.string.upload_wrist_failure);
                        break;

                    // Code 0 restarts the timer and scans for this screen's lock.
                    case 0:
                        if (deviceCallback != null) {
                            deviceCallback.restartTimer();
                        }
                        device.startScanForLock(lock);
                        break;

                }
            }
        }
    }
}
