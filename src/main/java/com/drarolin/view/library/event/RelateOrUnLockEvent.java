/*
 * Mutable record of a command, an int status, a device_sn, a lock_sn and an error message, each
 * with a plain getter and setter. toString lists all five fields for logging.
 */
package com.drarolin.view.library.event;

public class RelateOrUnLockEvent {

    private String cmd;
    /**
     * A primitive that defaults to 0 when setStatus is never called, so an unset status cannot be
     * told apart from 0.
     */
    private int status;
    private String device_sn;
    private String lock_sn;
    private String errMsg;

    public int getStatus() {
        return status;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getLock_sn() {
        return lock_sn;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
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

    /**
     * The string fields are quoted, so null prints as 'null' and blank values stay visible; status
     * is printed bare.
     */
    @Override
    public String toString() {
        return "RelateOrUnLockEvent{" +
                "cmd='" + cmd + '\'' +
                ", device_sn='" + device_sn + '\'' +
                ", lock_sn='" + lock_sn + '\'' +
                ", status=" + status +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
