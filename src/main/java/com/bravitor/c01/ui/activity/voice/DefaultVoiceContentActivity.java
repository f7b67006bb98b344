/*
 * Shows the lock's default voice entry, which has no details on screen, and deletes it first on
 * the lock over Bluetooth and then on the server. The lock and entry come from serializable intent
 * extras and are saved and restored under the same keys. A confirmation dialog precedes deletion.
 * startSync posts code 98 or 0 to the message handler, which restarts or cancels the device
 * listener's timer as each step starts or ends.
 */
package com.bravitor.c01.ui.activity.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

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

public class DefaultVoiceContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created with the activity, on that thread's looper. Only codes 0, 5, 98, 99 and 100 have
     * effect.
     */
    DefaultVoiceContentActivity.DefaultVoiceMessageHandler handler = new DefaultVoiceContentActivity.DefaultVoiceMessageHandler(this);
    Lock lock;
    private AbsBleCallback deviceListener = new DefaultVoiceCommandCallback(this, this);
    private BleDevice device;
    private Button deleteButton;
    private TitleBar titleBar;
    private VoiceInfo voiceInfo;

    /**
     * Installs this screen's listener on the application-wide device. device is null until this
     * call.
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
        // Unlike the other detail screens, a missing lock does not close this one. lock may stay
        // null and is later passed to startScanForLock as is.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            voiceInfo = (VoiceInfo) extras.getSerializable("EXTRA_VOICEINFO");
        }
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.detail);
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
     * The keys match the intent extras, so on recreation the saved lock and entry replace what was
     * read from the intent.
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

    /**
     * No dialog is built once the activity is finishing. The confirm button carries this activity,
     * and cancel has no listener.
     */
    public void getContentView() {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.hideView(1);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.msg_sure_delete);
            builder.setPositiveButton(R.string.btn_confirm, new DefaultVoiceButtonListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_default_voice_content, null);
    }

    /**
     * Returns after logging if there is no entry. Otherwise an entry with id 3 posts to
     * "/app/voice/delete/3" with the session token and an empty body.
     */
    private void deleteVoice(VoiceInfo info) {
        if (null == info) {
            Logger2.error("When deleting speech, null == voiceInfo");
            return;
        }

        final String url = "/app/voice/delete/" + info.getId();
        HttpClient.post(url, UserSession.getToken(), "", new DefaultVoiceDeleteCallback(this,this,info));
    }

    /**
     * The weak reference makes handleMessage a no-op once the activity has been collected.
     */
    class DefaultVoiceMessageHandler extends Handler {
        private WeakReference<DefaultVoiceContentActivity> activityRef;

        public DefaultVoiceMessageHandler(DefaultVoiceContentActivity cls) {
            activityRef = new WeakReference<DefaultVoiceContentActivity>(cls);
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
                // Time-setting failure. msg.obj must be null or a SetNetworkTimeCommand, or the
                // cast throws.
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
                    // voiceInfo must be non-null. The lock uses getVoice_id, while the server
                    // request uses getId.
                    BleCommands.sendDeleteVoice(3, voiceInfo.getVoice_id());
                    break;
                case 99:
                    // the lock accepted the command: delete on the server too
                    if (deviceListener != null) {
                        deviceListener.cancelTimer();
                    }
                    deleteVoice(voiceInfo);
                    break;
                case 100:
                    if (deviceListener != null) {
                        deviceListener.cancelTimer();
                    }
                    dismissLoadingDialog();
                    // msg.obj must be a BaseCommand or null; any other type fails this cast.
                    BaseCommand baseCommand = (BaseCommand) msg.obj;
                    if (null != baseCommand) {
                        baseCommand.getResult();
                    }
                    showToastById(R.string.msg_failed);
                    break;
            }
        }
    }

    /**
     * Bluetooth is checked first, then location. The first one that is off produces its toast and
     * stops the call.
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

        if (device.isConnected()) {
            handler.sendEmptyMessage(98);
        }
        else {
            handler.sendEmptyMessage(0);
        }
    }
}
