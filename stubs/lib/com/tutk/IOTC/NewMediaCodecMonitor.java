/*
 * Stand-in for the TUTK IOTC P2P camera SDK (com.tutk.IOTC), which no public registry serves.
 * Only the members this app calls; the P2P network is the stand-in cameras put online (see
 * Camera), and no media flows.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The video view. With no stream it shows its background colour; a tap goes to the click listener.
 */
public class NewMediaCodecMonitor extends View implements IMonitor {

    private Camera camera;
    private int channel;
    private float maxZoom = 1f;
    private boolean dither;
    private MonitorClickListener clickListener;
    private MediaCodecListener mediaCodecListener;

    public NewMediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.OnClick();
                }
            }
        });
    }

    @Override
    public void enableDither(boolean enable) {
        dither = enable;
    }

    @Override
    public void setMonitorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void attachCamera(Camera camera, int channel) {
        this.camera = camera;
        this.channel = channel;
        if (mediaCodecListener != null) {
            mediaCodecListener.monitorIsReady();
        }
    }

    @Override
    public void deattachCamera() {
        camera = null;
    }

    @Override
    public void SetOnMonitorClickListener(MonitorClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setMediaCodecListener(MediaCodecListener listener) {
        mediaCodecListener = listener;
    }

    /**
     * 0 while no video has been decoded.
     */
    public int getVideoWidth() {
        return camera == null ? 0 : camera.getVideoWidth(channel);
    }

    public int getVideoHeight() {
        return camera == null ? 0 : camera.getVideoHeight(channel);
    }
}
