/*
 * Stand-in for the TUTK IOTC P2P camera SDK's Camera (com.tutk.IOTC), which no public registry
 * serves. There is no P2P network here: a connect reaches no device, so listeners are told the
 * session failed (CONNECTION_STATE_CONNECT_FAILED) and sessions, channels and streams stay closed.
 * IO-control commands wait in a queue until removeAllCmd or disconnect.
 */
package com.tutk.IOTC;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Camera {

    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    public boolean mEnableDither;

    private final List<IRegisterIOTCListener> listeners = Collections.synchronizedList(new ArrayList<IRegisterIOTCListener>());
    private final List<byte[]> pendingCmds = new ArrayList<>();
    private boolean sessionConnected;
    private String viewAccount;
    private String viewPassword;

    public Camera() {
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
        this.viewPassword = password;
        sessionConnected = false;
        for (IRegisterIOTCListener listener : new ArrayList<>(listeners)) {
            listener.debugSessionInfo(this, CONNECTION_STATE_CONNECT_FAILED);
            listener.receiveSessionInfo(this, CONNECTION_STATE_CONNECT_FAILED);
        }
    }

    public void disconnect() {
        sessionConnected = false;
        pendingCmds.clear();
    }

    /**
     * Opens an AV channel of a connected session; without one nothing happens.
     */
    public void start(int channel, String account, String password) {
        viewAccount = account;
        viewPassword = password;
    }

    public String getViewAccount() {
        return viewAccount;
    }

    public String getViewPassword() {
        return viewPassword;
    }

    public boolean isSessionConnected() {
        return sessionConnected;
    }

    public boolean isChannelConnected(int channel) {
        return false;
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
