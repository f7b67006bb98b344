/*
 * Mutable record holding a command name, a device_sn, the isAutoPir and isEventPic flags, an int
 * status and an error message. Each value is filled through its own setter and read back through
 * the matching getter.
 */
package com.drarolin.view.library.event;

public class ConfigAutoPirEvent {

    private String cmd;
    private String device_sn;
    /**
     * Boxed Booleans start null, so a flag that was never set reads as null, and unboxing it into
     * a boolean would throw.
     */
    private Boolean isAutoPir;
    private Boolean isEventPic;
    /**
     * A primitive int that defaults to 0, so an unset status cannot be told apart from a real 0.
     */
    private int status;
    private String errMsg;

    /**
     * Accessors drop the is prefix: the isAutoPir field is read by getAutoPir and written by
     * setAutoPir.
     */
    public Boolean getAutoPir() {
        return isAutoPir;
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

    public Boolean getEventPic() {
        return isEventPic;
    }

    public int getStatus() {
        return status;
    }

    public void setAutoPir(Boolean autoPir) {
        isAutoPir = autoPir;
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

    public void setEventPic(Boolean eventPic) {
        isEventPic = eventPic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ConfigAutoPirEvent{" +
                "cmd='" + cmd + '\'' +
                ", device_sn='" + device_sn + '\'' +
                ", isAutoPir=" + isAutoPir + '\'' +
                ", isEventPic=" + isEventPic + '\'' +
                ", status=" + status + '\'' +
                ", errMsg=" + errMsg + '\'' +
                '}';
    }
}
