package com.drarolin.net.library.device.bean;

/**
 * alarm: a ring (mode RING) or a detection alarm of the device devUid, with its picture url.
 */
public class AlarmEntity extends CmdInfo {
    private String type;
    private String mode;
    private String url;
    private String from;
    private String devUid;

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

    public String getFrom() {
        return from;
    }

    public String getDevUid() {
        return devUid;
    }
}
