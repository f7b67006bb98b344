/*
 * The screen joins the RtcEngine channel named by the device uid through the shared worker thread.
 * It renders the device's stream into a surface that fills the container. The stream uid can come
 * from three places: the launch extra (0 means not yet known), the uid broadcast, or
 * onFirstRemoteVideoDecoded, which adopts the first stream to decode when it differs from the
 * current one or nothing is drawn yet. onDestroy undoes the setup: it unregisters the receiver and
 * EventBus, leaves the channel, and then detaches this handler. Engine callbacks post their view
 * work to the UI thread.
 */
package drarolin.com.bravitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.view.library.event.CloseSocketEvent;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.inter.DrarolinService;
import drarolin.com.bravitor.sw.AGEventHandler;
import drarolin.com.bravitor.sw.WorkerThread;
import drarolin.com.bravitor.utils.Logger;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live video from the cat-eye. Opened when the device answers "open_video" with its channel
 * ("joinId", the device uid) and the uid of its video stream ("video_uid"); a later
 * "drarolin.com.wukong.video.uid" broadcast names a new stream uid. The screen closes on
 * "close_socket" (CloseSocketEvent), on "finish_drarolin_view" and when the device leaves.
 */
public class VideoActivity extends BaseActivity implements AGEventHandler, View.OnClickListener {
    /**
     * Action of the broadcast that carries a new "video_uid".
     */
    private static final String ACTION_VIDEO_UID = "drarolin.com.wukong.video.uid";
    private static final String ACTION_FINISH_DRAROLIN_VIEW = "finish_drarolin_view";

    FrameLayout mVideoContainer;
    TextView mDeviceName;
    private String mJoinId;
    private int mVideoUid;

    /**
     * The else branch handles ACTION_FINISH_DRAROLIN_VIEW, the only other action in the filter. A
     * uid broadcast without the extra keeps the current uid but still rebuilds the view.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_VIDEO_UID.equals(intent.getAction())) {
                mVideoUid = intent.getIntExtra("video_uid", mVideoUid);
                setupRemoteVideo(mVideoUid);
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mVideoContainer = findViewById(R.id.remote_video_view_container);
        mDeviceName = findViewById(R.id.device_name);
        findViewById(R.id.close_video).setOnClickListener(this);

        String deviceName = getIntent().getStringExtra("device_name");
        if (deviceName != null) {
            mDeviceName.setText(deviceName);
        }
        mJoinId = getIntent().getStringExtra("joinId");
        mVideoUid = getIntent().getIntExtra("video_uid", 0);
        Logger.dd("VideoActivity joinId:" + mJoinId + " video_uid:" + mVideoUid);

        IntentFilter filter = new IntentFilter(ACTION_VIDEO_UID);
        filter.addAction(ACTION_FINISH_DRAROLIN_VIEW);
        // From Android 13 the receiver is registered as not exported, so it only hears broadcasts
        // from this app. Older versions instead require senders to hold
        // DrarolinService.RECEIVER_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, DrarolinService.RECEIVER_PERMISSION, null);
        }
        EventBus.getDefault().register(this);

        // The device id is the channel name, as in AudioActivity.
        worker().eventHandler().addEventHandler(this);
        // The handler was added just before joining so that the join callback and first-frame
        // callbacks reach this screen.
        RtcEngine rtcEngine = worker().getRtcEngine();
        rtcEngine.setChannelProfile(0);
        rtcEngine.enableVideo();
        // Joins with a null token, the device uid as the channel name, and uid 0, which lets the
        // engine assign this side's uid.
        rtcEngine.joinChannel(null, mJoinId, "Extra Optional Data", 0);
        // When the uid is 0 the stream is unknown, so rendering waits for the broadcast or the
        // first decoded frame.
        if (mVideoUid != 0) {
            setupRemoteVideo(mVideoUid);
        }
    }

    private WorkerThread worker() {
        return DrarolinInterfaceEntity.getWorkerThread();
    }

    private void setupRemoteVideo(int uid) {
        // Each call makes a new SurfaceView. removeAllViews drops the previous one, so the
        // container only ever holds the current stream.
        SurfaceView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
        mVideoContainer.removeAllViews();
        mVideoContainer.addView(surfaceView);
        worker().getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(CloseSocketEvent event) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_video) {
            finish();
        }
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
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        // Leaves using the same channel name that onCreate joined.
        worker().leaveChannel(mJoinId);
        worker().eventHandler().removeEventHandler(this);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Reason 0: the device left the channel.
        if (reason == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Routes the device's audio to the loudspeaker once the join succeeds.
        worker().getRtcEngine().setEnableSpeakerphone(true);
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: the screen is launched with uid 0 and nothing is drawn. A first frame
                // from uid 42 sets mVideoUid to 42 and renders it. A repeat for 42 with the view
                // already in place does nothing.
                if (uid != mVideoUid || mVideoContainer.getChildCount() == 0) {
                    mVideoUid = uid;
                    setupRemoteVideo(uid);
                }
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }
}
