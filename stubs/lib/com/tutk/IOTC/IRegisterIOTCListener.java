/*
 * Stand-in for the TUTK IOTC P2P camera SDK (com.tutk.IOTC), which no public registry serves.
 * Only the members this app calls; the P2P network is the stand-in cameras put online (see
 * Camera), and no media flows.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
    void receiveFrameData(Camera camera, int channel, Bitmap bitmap, boolean flag);

    void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] frame, int frameSize, int codecId,
                                       byte[] info, boolean keyFrame, int frameNumber);

    void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int width, int height, int flag);

    void receiveSessionInfo(Camera camera, int status);

    void receiveChannelInfo(Camera camera, int channel, int status);

    void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data);

    void receiveSendIOCtrlResult(Camera camera, int channel, Boolean result, int type);

    void retStartChannel(Camera camera, int channel, int result);

    void retStartListen(Camera camera, int channel, Boolean result);

    void receiveStartShowResult(Camera camera, int channel, Boolean result);

    void debugSessionInfo(Camera camera, int status);

    void debugChannelInfo(Camera camera, int channel, int status);

    void debugIOCtrlData(Camera camera, int channel, int type, int result, byte[] data);
}
