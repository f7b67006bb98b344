/*
 * Runs a voice-call screen for one device. On creation it wakes and unlocks the phone, loops a
 * ringtone and reads the device name, id and status from the intent. Answering, once record-audio
 * permission is granted, publishes a control message over MQTT, registers this activity as the
 * engine's event handler and joins the channel named by the device id, which stops the ring. A
 * successful join starts a one-second timer whose messages update the elapsed-time label on the
 * main thread. Hanging up publishes a different control message and finishes, and onDestroy leaves
 * the channel and releases the sound, timer, keyguard lock and handlers.
 */
package drarolin.com.bravitor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarolin.net.library.device.bean.AppControlDevice;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.view.library.event.CloseSocketEvent;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.sw.AGEventHandler;
import drarolin.com.bravitor.sw.EngineEventHandler;
import drarolin.com.bravitor.sw.WorkerThread;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own engine event handler, SoundPool load listener and click listener, so every
 * callback lands on this instance.
 */
public class AudioActivity extends BaseActivity
        implements AGEventHandler, SoundPool.OnLoadCompleteListener, View.OnClickListener {


    ImageView animaRing;
    ImageView startVoiceCall;
    ImageView closeVoiceCall;
    RelativeLayout startVoiceCallLayout;
    ImageView mMute;
    ImageView mMutePress;
    TextView deviceName;
    TextView mVoiceTimes;

    Toolbar mToolbar;
    private SoundPool sp;
    /**
     * streamID stays 0 until onLoadComplete starts the ring; joinChannel and onDestroy both stop
     * the ring by this id.
     */
    private int streamID, soundID;
    /**
     * Created only in onJoinChannelSuccess, so it is still null if the call was never answered.
     */
    private Timer mTimer;
    /**
     * Kept so onDestroy can re-enable the keyguard that wakeUpAndUnlock disabled.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    public static final int BASE_VALUE_PERMISSION = 0x0001;
    /**
     * Request codes work out to 0x0001 + 3 = 4 and 0x0001 + 21 = 22; they differ so
     * onRequestPermissionsResult can tell the two requests apart.
     */
    public static final int PERMISSION_REQ_ID_RECORD_DISABLE_KEYGUARD = BASE_VALUE_PERMISSION + 3;
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = BASE_VALUE_PERMISSION + 21;
    private DeviceEntity mDevice;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows the current count and then increments it. The first tick (delay 0) displays
            // 00:00, so after n ticks the label reads n - 1 seconds.
            if (msg.what == 1) {
                mVoiceTimes.setText(stringForTime(voiceTimes));
                voiceTimes += 1;
            }
        }
    };
    private String mDeviceId;
    /**
     * Elapsed call seconds, read and written only in the handler on the main thread; the arg1 copy
     * sent with each message is not read.
     */
    private int voiceTimes = 0;
    StringBuilder mFormatBuilder = new StringBuilder();
    /**
     * Writes into mFormatBuilder, which stringForTime clears before each use.
     */
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    /**
     * Publishes control_type 4 to the device topic before joining. The engine handler is added
     * before joinChannel so that onJoinChannelSuccess reaches this activity.
     */
    private void initAgoraEngineAndJoinChannel() {
        MqttManager instance = MqttManager.getInstance(this);
        AppControlDevice appControlDevice = new AppControlDevice();
        appControlDevice.setControl_type(4);
        appControlDevice.setCmd("control_device");
        appControlDevice.setClientId(instance.getClientId());
        String s = GsonUtils.toJson(appControlDevice);
        // The topic comes from the intent's dev_uid, whereas hang-up builds its topic from
        // mDevice's bound dev_uid.
        instance.publish(MqttUtils.getAppPubAllTopic(mDeviceId), s, false, 2);

        initializeAgoraEngine();
        joinChannel();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        animaRing = (ImageView) findViewById(R.id.anima_ring);
        startVoiceCall = (ImageView) findViewById(R.id.start_voice_call);
        closeVoiceCall = (ImageView) findViewById(R.id.close_voice_call);
        startVoiceCallLayout = (RelativeLayout) findViewById(R.id.start_voice_call_layout);
        deviceName = (TextView) findViewById(R.id.device_name);
        mVoiceTimes = (TextView) findViewById(R.id.voice_times);
        mMute = findViewById(R.id.btn_mute);
        mMutePress = findViewById(R.id.btn_mute_pressed);

        // The start button and the pressed-mute button share the answer path; the plain mute
        // button does nothing.
        startVoiceCall.setOnClickListener(this);
        mMute.setOnClickListener(this);
        mMutePress.setOnClickListener(this);
        closeVoiceCall.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_audio);
        // These flags let the call screen show over the lock screen, turn the display on and keep
        // it on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wakeUpAndUnlock();
        // A maximum of one stream means only the ring plays. Loading is asynchronous, so playback
        // is deferred to onLoadComplete.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 10);
        soundID = sp.load(this, R.raw.ring, 1);
        sp.setOnLoadCompleteListener(this);
        initView();
        // Paired with unregister in onDestroy; while registered, any CloseSocketEvent closes the
        // screen.
        EventBus.getDefault().register(this); // 注册
        setSupportActionBar(mToolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_toolbar_current));
        }
        // The action bar exists after setSupportActionBar. Its up arrow is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String stringExtra = getIntent().getStringExtra("device_name");
        if (stringExtra != null) {
            deviceName.setText(stringExtra);
        }
        // Names both the channel to join and the answer topic; it is null if the extra is absent.
        mDeviceId = getIntent().getStringExtra("dev_uid");
        mDevice = (DeviceEntity) getIntent().getSerializableExtra("device_status");
        Logger.ii("AudioActivity: mDevice=" + mDevice);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(CloseSocketEvent event) {
        finish();
    }

    private void initializeAgoraEngine() {
        event().addEventHandler(this);
        // 0: communication channel profile
        worker().getRtcEngine().setChannelProfile(0);
    }

    public final WorkerThread worker() {
        return DrarolinInterfaceEntity.getWorkerThread();
    }

    private void joinChannel() {
        worker().getRtcEngine().adjustAudioMixingVolume(200);
        worker().getRtcEngine().joinChannel(null, mDeviceId, "Extra Optional Data", 0);
        // Hides the answer controls, shows the timer label and stops the ring. Counting starts
        // only once the join succeeds.
        startVoiceCallLayout.setVisibility(View.GONE);
        mVoiceTimes.setVisibility(View.VISIBLE);
        sp.stop(streamID);
    }

    private void leaveChannel() {
        // Leaves through the worker thread using the same channel name that joinChannel used.
        worker().leaveChannel(mDeviceId);
    }

    public final EngineEventHandler event() {
        return DrarolinInterfaceEntity.getWorkerThread().eventHandler();
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View view) {
        // checkSelfPermission returns true only when the permission is already granted. Otherwise
        // it opens the request, and the join resumes in onRequestPermissionsResult.
        if (view.getId() == R.id.start_voice_call) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                initAgoraEngineAndJoinChannel();
            }
        } else if (view.getId() == R.id.close_voice_call) {
            // The hang-up text is set just before finish.
            mVoiceTimes.setText(getResources().getString(R.string.has_hang_up));
            AppControlDevice appControlDevice = new AppControlDevice();
            appControlDevice.setCmd("control_device");
            appControlDevice.setControl_type(2);
            appControlDevice.setClientId(MqttManager.getInstance(this).getClientId());
            String s = GsonUtils.toJson(appControlDevice);
            // With no device status in the intent no message is sent, but the screen still closes.
            if (mDevice != null) {
                MqttManager.getInstance(getApplicationContext()).publish(MqttUtils.getAppPubAllTopic(mDevice.getBindDeviceData().getDev_uid()), s, false, 2);
            }
            finish();
        } else if (view.getId() == R.id.btn_mute) {

        } else if (view.getId() == R.id.btn_mute_pressed) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                initAgoraEngineAndJoinChannel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown runs whether or not the call was answered. The timer and keyguard lock are
        // null-checked because they are set only on join and by wakeUpAndUnlock.
        EventBus.getDefault().unregister(this);
        leaveChannel();
        sp.stop(streamID);
        sp.release();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        event().removeEventHandler(this);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {

    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Closes the screen only for reason 0; other reasons leave the call screen open.
        if (reason == 0) {
            finish();
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        worker().getRtcEngine().setEnableSpeakerphone(true);
        // The timer fires at once and then every 1000 ms on its own thread. It posts to mHandler
        // because views must change on the main thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 1; //消息(一个整型值)
                message.arg1 = voiceTimes;
                mHandler.sendMessage(message);
            }
        }, 0, 1000);

    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A loop value of -1 repeats the ring until stopped, at full left and right volume and
        // normal rate. The stream id is kept so the ring can be stopped later.
        streamID = sp.play(soundID, 1f, 1f, 1, -1, 1f);
    }

    /**
     * Returns false after starting a permission request, so callers act only on true and leave the
     * granted case to onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.dd("AudioActivity checkSelfPermission");
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                // An empty result, as when the request is cancelled, counts as denial and closes
                // the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initAgoraEngineAndJoinChannel();
                } else {
                    finish();
                }
                break;
            }
            case PERMISSION_REQ_ID_RECORD_DISABLE_KEYGUARD: {
                // Denial only shows a toast; the activity keeps running.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, getResources().getString(R.string.not_main_account), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * 该方法唤醒手机屏幕并解锁
     */
    public void wakeUpAndUnlock() {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(POWER_SERVICE);
        // The wake lock times out after 1000 ms, so it frees itself without an explicit release.
        // It is taken only when the screen is off.
        if (!pm.isScreenOn()) {
            pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "drarolin").acquire(1000);
        }
        //屏幕解锁
        KeyguardManager mKeyguardManager = (KeyguardManager) this.getApplicationContext().getSystemService(KEYGUARD_SERVICE);
        // The lock is stored in a field so that onDestroy can re-enable the keyguard.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("drarolin");
        mKeyguardLock.disableKeyguard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, the same as hanging up without publishing.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Treats the argument as whole seconds. For example, 65 gives 0 h, 1 min, 5 s and returns
     * "01:05", and 3725 gives 1 h, 2 min, 5 s and returns "1:02:05". Hours are not wrapped.
     */
    public String stringForTime(int timeMs) {
        int totalSeconds = timeMs % 60;
        int minutes = (timeMs / 60) % 60;
        int hours = timeMs / 3600;
        // Formatter appends to the shared builder, so clearing it keeps earlier output out of the
        // returned string.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, totalSeconds).toString()
                : mFormatter.format("%02d:%02d", minutes, totalSeconds).toString();
    }
}
