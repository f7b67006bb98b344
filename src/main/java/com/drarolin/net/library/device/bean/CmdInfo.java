package com.drarolin.net.library.device.bean;

import com.drarolin.net.library.device.utils.GsonUtils;
import java.io.Serializable;

/**
 * An MQTT message between the app and the cat-eye: every message carries its cmd and the
 * clientId of the app that sent it; the device stamps its own messages with createTime.
 */
public class CmdInfo implements Serializable {
    private String cmd;
    private String clientId;
    private long createTime;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
