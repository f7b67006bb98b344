package com.drarolin.net.library.device.bean;

/**
 * video_uid: the uid the device streams video under.
 */
public class VideoUidEntity extends CmdInfo {
    private int uid;

    public int getUid() {
        return uid;
    }
}
