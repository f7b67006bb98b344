/*
 * Shows one voice entry that has separate start and end times for a lock, and deletes it in two
 * stages: first on the lock over Bluetooth, then on the server. The lock and the entry arrive as
 * serializable intent extras and are saved again under the same keys when state is saved. The
 * delete button opens a confirmation dialog. When startSync runs, it checks Bluetooth and location
 * and then posts a code to the message handler. The handler drives each later step and restarts or
 * cancels the device listener's timer around every wait.
 */
package com.bravitor.c01.ui.activity.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SettingsCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

public class AgingVoiceContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created while the activity object is constructed, so it uses the looper of that thread. The
     * handler reacts to codes 0, 5, 98, 99 and 100 and ignores any other code.
     */
    AgingVoiceContentActivity.AgingVoiceMessageHandler handler = new AgingVoiceContentActivity.AgingVoiceMessageHandler(this);

    /**
     * Built with this activity for both constructor arguments. bindDevice installs it on the
     * shared device, and the handler restarts and cancels its timer.
     */
    private AbsBleCallback deviceListener = new AgingVoiceCommandCallback(this, this);
    private BleDevice device;
    private TextView fingerRemarkView;
    private TextView endTimeView;
    private Button deleteButton;
    private TitleBar titleBar;
    private TextView voiceNameView;
    private TextView startTimeView;

    Lock lock;
    VoiceInfo voiceInfo;

    /**
     * Until this runs, device is null. Every handler case that touches device, and startSync,
     * therefore depends on initView having reached its last line.
     */
    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        // If the extras are missing entirely, lock and voiceInfo stay null and the screen still
        // builds. If extras are present but hold no lock, the screen closes before any view is set
        // up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            voiceInfo = (VoiceInfo) extras.getSerializable("EXTRA_VOICEINFO");
        }
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.detail);
        fingerRemarkView = (TextView) findViewById(R.id.tv_item_finger_remark);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        voiceNameView = (TextView) findViewById(R.id.tv_item_name);
        // Without voiceInfo, the four text views keep whatever the layout gives them.
        if (voiceInfo != null) {
            voiceNameView.setText(voiceInfo.getVoice_name());
            fingerRemarkView.setText(voiceInfo.getFinger_remark());
            startTimeView.setText(voiceInfo.getVoice_start());
            endTimeView.setText(voiceInfo.getVoice_end());
        }

        deleteButton = (Button) findViewById(R.id.btn_delete_voice);
        deleteButton.setOnClickListener(this);
        bindDevice();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_voice:
                getContentView();
                break;
        }

    }

    /**
     * Does nothing once the activity is finishing, so no dialog is attached to a closing window.
     * The confirm listener receives this activity; the cancel button gets no listener of its own.
     */
    public void getContentView() {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.hideView(1);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.msg_sure_delete);
            builder.setPositiveButton(R.string.btn_confirm, new AgingVoiceButtonListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Uses the same keys as the intent extras, so values saved in onSaveInstanceState replace
     * those read from the intent when the activity is recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            voiceInfo = (VoiceInfo) savedInstanceState.getSerializable("EXTRA_VOICEINFO");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_VOICEINFO", voiceInfo);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_aging_voice_content, null);
    }

    /**
     * Builds the path from the server-side id. For example, an id of 42 gives
     * "/app/voice/delete/42". The request posts an empty body with the session token, and the
     * callback receives this activity and the entry being removed.
     */
    private void deleteVoice(VoiceInfo info) {
        if (null == info) {
            Logger2.error("When deleting speech, null == voiceInfo");
            return;
        }

        final String url = "/app/voice/delete/" + info.getId();
        HttpClient.post(url, UserSession.getToken(), "", new AgingVoiceDeleteCallback(this,this,info));
    }

    /**
     * Holds the activity only weakly and stops handling a message once the activity has been
     * collected.
     */
    class AgingVoiceMessageHandler extends Handler {
        private WeakReference<AgingVoiceContentActivity> activityRef;

        public AgingVoiceMessageHandler(AgingVoiceContentActivity cls) {
            activityRef = new WeakReference<AgingVoiceContentActivity>(cls);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == activityRef.get()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // not connected yet: look for the lock first
                    if (deviceListener != null) {
                        deviceListener.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                // Failure path for a time-setting result. msg.obj must be null or a
                // SetNetworkTimeCommand, or the cast throws.
                case 5:
                    if (deviceListener != null) {
                        deviceListener.cancelTimer();
                    }
                    dismissLoadingDialog();
                    SetNetworkTimeCommand topicBindCommand = (SetNetworkTimeCommand) msg.obj;
                    showToastById(R.string.toast_set_time_failed);
                    break;
                case 98:
                    // connected: send the delete command to the lock
                    showLoadingDialogWithText(R.string.msg_loading);
                    if (deviceListener != null) {
                        deviceListener.restartTimer();
                    }
                    // Needs voiceInfo to be non-null. The lock is addressed by getVoice_id, while
                    // deleteVoice uses the separate server id getId.
                    BleCommands.sendDeleteVoice(3, voiceInfo.getVoice_id());
                    break;
                case 99:
                    // the lock accepted the command: delete on the server too
                    if (deviceListener != null) {
                        deviceListener.cancelTimer();
                    }
                    deleteVoice(voiceInfo);
                    break;
                // Failure path: stops the timer, drops the loading dialog and shows a generic
                // failure toast.
                case 100:
                    if (deviceListener != null) {
                        deviceListener.cancelTimer();
                    }
                    dismissLoadingDialog();
                    // msg.obj must be null or a SettingsCommand; the cast throws on any other
                    // type.
                    BaseCommand baseCommand = (SettingsCommand) msg.obj;
                    if (null != baseCommand) {
                        baseCommand.getResult();
                    }
                    showToastById(R.string.msg_failed);
                    break;
            }
        }
    }

    /**
     * Each unmet precondition shows a toast and returns without posting anything. For example,
     * with Bluetooth on but location off, only msg_open_location is shown.
     */
    final void startSync() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.msg_open_bluetooth);
            return;
        }

        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.msg_open_location);
            return;
        }

        // A connected device skips scanning and goes straight to sending the delete (98).
        // Otherwise code 0 starts a scan for the lock first.
        if (device.isConnected()) {
            handler.sendEmptyMessage(98);
        }
        else {
            handler.sendEmptyMessage(0);
        }
    }
}
