/*
 * Stand-in for the TUTK IOTC P2P camera SDK (com.tutk.IOTC), which no public registry serves.
 * There is no P2P network or camera here: only the members this app calls, with sessions that
 * never connect (see Camera).
 */
package com.tutk.IOTC;

public interface MediaCodecListener {
    void zoomSurface(float factor);

    void Unavailable();

    void monitorIsReady();
}
