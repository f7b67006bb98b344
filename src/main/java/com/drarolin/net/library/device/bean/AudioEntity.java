package com.drarolin.net.library.device.bean;

/**
 * audio_call: the device calls the app on channel join_id.
 */
public class AudioEntity extends CmdInfo {
    private String join_id;
    private int audio_uid;

    public String getJoin_id() {
        return join_id;
    }

    public int getAudio_uid() {
        return audio_uid;
    }
}
