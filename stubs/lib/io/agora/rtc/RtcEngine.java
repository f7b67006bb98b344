package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

/**
 * Stand-in for the Agora RTC SDK's engine (io.agora.rtc, not served by any registry): it keeps
 * the channel state the project sets (profile, video, speaker, volume, the joined channel and the
 * remote views) and confirms a join to its event handler, but sends and receives no media.
 */
public class RtcEngine {

    private static RtcEngine sInstance;
    private final IRtcEngineEventHandler mHandler;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mChannelProfile;
    private boolean mVideoEnabled;
    private boolean mSpeakerphone;
    private int mMixingVolume = 100;
    private String mChannel;
    private VideoCanvas mRemoteVideo;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        mChannelProfile = profile;
        return 0;
    }

    public int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    public int adjustAudioMixingVolume(int volume) {
        mMixingVolume = volume;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        mRemoteVideo = canvas;
        return 0;
    }

    /** Joins channelName (uid 0 picks one) and reports the join; -1 while already in a channel. */
    public int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        if (mChannel != null) {
            return -1;
        }
        mChannel = channelName;
        final int localUid = uid != 0 ? uid : (channelName.hashCode() & 0x7fffffff);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.onJoinChannelSuccess(channelName, localUid, 0);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        mChannel = null;
        mRemoteVideo = null;
        return 0;
    }
}
