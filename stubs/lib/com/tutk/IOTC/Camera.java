/*
 * Stand-in for the TUTK IOTC P2P camera SDK's Camera (com.tutk.IOTC), which no public registry
 * serves: a plain stand-in camera. The P2P network it reaches is the cameras put online here
 * (online(uid, password): a stand-in device such as an E20 lock's video module, or a test). A
 * session connects to an online uid (CONNECTION_STATE_CONNECTED; an unknown or no uid:
 * CONNECTION_STATE_UNKNOWN_DEVICE, CONNECTION_STATE_CONNECT_FAILED); an AV channel starts on a
 * connected session with the camera's password (CONNECTION_STATE_CONNECTED for the channel; another
 * password: CONNECTION_STATE_WRONG_PASSWORD). Listeners hear each state as the SDK reports it
 * (debug and receive session and channel info). No media flows: no frames, no recording, no
 * snapshot. IO-control commands wait in a queue until removeAllCmd or disconnect.
 */
package com.tutk.IOTC;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Camera {

    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    /** The cameras online: uid to password. */
    private static final Map<String, String> ONLINE = new ConcurrentHashMap<>();

    public boolean mEnableDither;

    private final List<IRegisterIOTCListener> listeners = Collections.synchronizedList(new ArrayList<IRegisterIOTCListener>());
    private final List<byte[]> pendingCmds = new ArrayList<>();
    private final Set<Integer> channels = new HashSet<>();
    private String sessionUid;

    public Camera() {
    }

    /** A camera comes online under uid, its AV channels opened with password. */
    public static void online(String uid, String password) {
        ONLINE.put(uid, password);
    }

    public static void offline(String uid) {
        ONLINE.remove(uid);
    }

    /**
     * The SDK needs no set-up here.
     */
    public static void init(Context context) {
    }

    public static void uninit() {
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public void connect(String uid) {
        connect(uid, null);
    }

    public void connect(String uid, String password) {
        disconnect();
        sessionUid = uid != null && ONLINE.containsKey(uid) ? uid : null;
        int state = sessionUid != null ? CONNECTION_STATE_CONNECTED : uid == null ? CONNECTION_STATE_CONNECT_FAILED : CONNECTION_STATE_UNKNOWN_DEVICE;
        for (IRegisterIOTCListener listener : new ArrayList<>(listeners)) {
            listener.debugSessionInfo(this, state);
            listener.receiveSessionInfo(this, state);
        }
    }

    public void disconnect() {
        sessionUid = null;
        channels.clear();
        pendingCmds.clear();
    }

    /**
     * Opens an AV channel of the connected session with the camera's account and password; a
     * channel already open, or no session, is left as it is.
     */
    public void start(int channel, String account, String password) {
        if (sessionUid == null || channels.contains(channel)) {
            return;
        }
        boolean opened = password != null && password.equals(ONLINE.get(sessionUid));
        if (opened) {
            channels.add(channel);
        }
        int state = opened ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_WRONG_PASSWORD;
        for (IRegisterIOTCListener listener : new ArrayList<>(listeners)) {
            listener.debugChannelInfo(this, channel, state);
            listener.receiveChannelInfo(this, channel, state);
        }
    }

    public boolean isSessionConnected() {
        return sessionUid != null;
    }

    public boolean isChannelConnected(int channel) {
        return channels.contains(channel);
    }

    public void removeAllCmd(int channel) {
        pendingCmds.clear();
    }

    public void sendIOCtrl(int channel, int type, byte[] data) {
        pendingCmds.add(data);
    }

    public void startShow(int channel, boolean receiveAudio, boolean runSoftwareDecode, boolean showFrames) {
    }

    public void stopShow(int channel) {
    }

    /**
     * Recording needs a stream: false, nothing is recorded.
     */
    public boolean startRecording(String path, boolean withAudio) {
        return false;
    }

    public void stopRecording() {
    }

    public void setThumbnailPath(String path, Context context) {
    }

    /**
     * A snapshot needs a decoded frame; with no stream there is none, so nothing is saved and the
     * listener is not called.
     */
    public void SetCameraListener(CameraListener listener) {
    }

    public void setSnapshot(Context context, int channel, String path) {
    }

    /**
     * 0: no stream, so no codec yet.
     */
    public int getVideoCodecId(int channel) {
        return 0;
    }

    int getVideoWidth(int channel) {
        return 0;
    }

    int getVideoHeight(int channel) {
        return 0;
    }

    public void startSpeaking(int channel) {
    }

    public void stopSpeaking(int channel) {
    }

    public void startListening(int channel, boolean record) {
    }

    public void stopListening(int channel) {
    }

    public void setAudioInputCodecId(int channel, int codecId) {
    }
}
