/*
 * Carries a command name, a client id, a device uid and two optional flags as a Serializable
 * holder with plain getters and setters and a debug toString.
 */
package com.drarolin.net.library.device.bean;

import java.io.Serializable;

public class ConfigAutoPirEntity implements Serializable {

    private String cmd;
    private String client_id;
    private String dev_uid;
    /**
     * These are Boolean wrappers, so an unset flag is null, and unboxing getAutoPir() or
     * getEventPic() into a boolean then throws NullPointerException.
     */
    private Boolean isAutoPir;
    private Boolean isEventPic;

    public Boolean getAutoPir() {
        return isAutoPir;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDev_uid() {
        return dev_uid;
    }

    public Boolean getEventPic() {
        return isEventPic;
    }

    public void setAutoPir(Boolean autoPir) {
        isAutoPir = autoPir;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDev_uid(String dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setEventPic(Boolean eventPic) {
        isEventPic = eventPic;
    }

    @Override
    public String toString() {
        // Only cmd is wrapped in single quotes; null fields print as the text null.
        return "ConfigAutoPirEntity{" +
                "cmd='" + cmd + '\'' +
                ", client_id=" + client_id +
                ", dev_uid=" + dev_uid +
                ", isAutoPir=" + isAutoPir +
                ", isEventPic=" + isEventPic +
                '}';
    }

}
