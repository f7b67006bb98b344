/*
 * Stand-in for the TUTK IOTC P2P camera SDK (com.tutk.IOTC), which no public registry serves.
 * There is no P2P network or camera here: only the members this app calls, with sessions that
 * never connect (see Camera).
 */
package com.tutk.IOTC;

public interface IMonitor {
    void enableDither(boolean enable);

    void setMonitorBackgroundColor(int color);

    void setMaxZoom(float maxZoom);

    void attachCamera(Camera camera, int channel);

    void deattachCamera();

    void SetOnMonitorClickListener(MonitorClickListener listener);

    void setMediaCodecListener(MediaCodecListener listener);
}
