/*
 * Holds one lock message as a mutable, serializable bean: a command, a client id, an error
 * message, an int status and three device identifiers. Each field is read and written through a
 * plain getter and setter pair.
 */
package com.drarolin.net.library.device.bean;

import java.io.Serializable;

public class LockEntity implements Serializable {
    private String cmd;

    private String client_id;

    private String errMsg;
    /**
     * Being a primitive, status reads as 0 until set, while the String fields start as null.
     */
    private int status;

    /**
     * Serialized through GsonUtils' default Gson, JSON keys match these field names exactly, so
     * camelCase devUid sits beside snake_case dev_sn and lock_sn.
     */
    private String devUid;
    private String dev_sn;
    private String lock_sn;

    public String getClient_id() {
        return client_id;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDevUid() {
        return devUid;
    }

    public String getDev_sn() {
        return dev_sn;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getLock_sn() {
        return lock_sn;
    }

    public int getStatus() {
        return status;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDevUid(String devUid) {
        this.devUid = devUid;
    }

    public void setDev_sn(String dev_sn) {
        this.dev_sn = dev_sn;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setLock_sn(String lock_sn) {
        this.lock_sn = lock_sn;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "LockEntity{" +
                "cmd='" + cmd + '\'' +
                ", client_id='" + client_id +
                ", errMsg='" + errMsg +
                ", devUid=" + devUid +
                ", dev_sn=" + dev_sn +
                ", lock_sn=" + lock_sn +
                '}';
    }
}
