/*
 * The screen reads the device name, device uid, event time and picture url from the launching
 * intent. When no "devUid" extra is given, it falls back to the uid bound in the DeviceEntity. A
 * SoundPool loads the ring tone, and the tone starts looping only in the load-complete callback,
 * because the sample cannot play before loading finishes. mCreateTime is the key that tells a new
 * RingEvent from the ring already shown. Both buttons close the screen, and only answering with a
 * known uid publishes a request first.
 */
package drarolin.com.bravitor;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.utils.GlideUtils;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import com.drarolin.view.library.event.RingEvent;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttManager;
import drarolin.com.bravitor.utils.MqttUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Doorbell ring screen, opened by an MQTT "alarm" in mode RING. It rings and shows the visitor's
 * picture ("url"); further rings arrive as RingEvent while it is in front. Answering asks the
 * device for video ("open_video"), whose reply opens VideoActivity.
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener, SoundPool.OnLoadCompleteListener {
    TextView mDeviceName;
    ImageView mAlarmPicture;
    private SoundPool sp;
    private int soundID;
    private String mDevUid;
    /**
     * Creation time of the ring on screen, or 0 when the intent carries none. A RingEvent with the
     * same value counts as that same ring.
     */
    private long mCreateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_alarm);
        // Lets the ring appear over the lock screen, wakes the display, and keeps it lit while
        // this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDeviceName = findViewById(R.id.device_name);
        mAlarmPicture = findViewById(R.id.alarm_picture);
        findViewById(R.id.answer_button).setOnClickListener(this);
        findViewById(R.id.ignore_button).setOnClickListener(this);

        String deviceName = getIntent().getStringExtra("device_name");
        if (deviceName != null && !deviceName.isEmpty()) {
            mDeviceName.setText(deviceName);
        }
        mDevUid = getIntent().getStringExtra("devUid");
        DeviceEntity device = (DeviceEntity) getIntent().getSerializableExtra("device_status");
        // An explicit "devUid" extra wins, and the device entity is read only when that extra is
        // missing. If both are absent, mDevUid stays null and answering publishes nothing.
        if (mDevUid == null && device != null) {
            mDevUid = device.getBindDeviceData().getDev_uid();
        }
        mCreateTime = getIntent().getLongExtra("createTime", 0);
        showPicture(getIntent().getStringExtra("url"));
        Logger.dd("AlarmActivity type:" + getIntent().getStringExtra("type") + " mode:" + getIntent().getStringExtra("mode")
                + " from:" + getIntent().getStringExtra("from") + " devUid:" + mDevUid);

        // Allows one stream at a time, which is enough for a single ring tone; the last argument
        // is the sample-rate converter quality.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 10);
        sp.setOnLoadCompleteListener(this);
        soundID = sp.load(this, R.raw.ring, 1);
        // Registered after the views are bound so that onDataSynEvent can write to mAlarmPicture;
        // it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void showPicture(String url) {
        if (url != null && !url.isEmpty()) {
            GlideUtils.loadShow(this, url, mAlarmPicture);
        }
    }

    /** Another ring while this screen is in front: show its picture. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(RingEvent event) {
        // Example: the screen opened with createTime 1000. An event carrying 1000 is ignored,
        // while one carrying 2000 shows its picture and becomes the new reference.
        if (event.getCreateTime() != mCreateTime) {
            mCreateTime = event.getCreateTime();
            showPicture(event.getUrl());
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // -1: ring until answered or ignored
        sp.play(soundID, 1f, 1f, 1, -1, 1f);
    }

    @Override
    public void onClick(View v) {
        // The command names this app's MQTT client id and goes to the topic built from the device
        // uid.
        if (v.getId() == R.id.answer_button && mDevUid != null) {
            MqttManager mqttManager = MqttManager.getInstance(getApplicationContext());
            CmdInfo cmdInfo = new CmdInfo();
            cmdInfo.setCmd("open_video");
            cmdInfo.setClientId(mqttManager.getClientId());
            mqttManager.publish(MqttUtils.getAppPubAllTopic(mDevUid), GsonUtils.toJson(cmdInfo), false, 2);
        }
        // Runs for both buttons, so ignoring simply closes the screen, and onDestroy then releases
        // the ring.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releasing the SoundPool ends the looping ring and frees the loaded sample.
        sp.release();
    }
}
