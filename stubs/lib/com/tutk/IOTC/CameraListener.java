/*
 * Stand-in for the TUTK IOTC P2P camera SDK (com.tutk.IOTC), which no public registry serves.
 * Only the members this app calls; the P2P network is the stand-in cameras put online (see
 * Camera), and no media flows.
 */
package com.tutk.IOTC;

public interface CameraListener {
    void OnSnapshotComplete();
}
