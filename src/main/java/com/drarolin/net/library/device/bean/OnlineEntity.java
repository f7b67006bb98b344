package com.drarolin.net.library.device.bean;

/**
 * queryOnline: the device answers "online".
 */
public class OnlineEntity extends CmdInfo {
    private String online;

    public String getOnline() {
        return online;
    }
}
