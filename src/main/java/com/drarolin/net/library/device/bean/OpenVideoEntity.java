package com.drarolin.net.library.device.bean;

/**
 * open_video: the device opens a video channel join_id with its video uid.
 */
public class OpenVideoEntity extends CmdInfo {
    private String join_id;
    private int video_uid;

    public String getJoin_id() {
        return join_id;
    }

    public int getVideo_uid() {
        return video_uid;
    }
}
