package com.drarolin.net.library.device.bean;

/**
 * control_device: a control command (2 hang up, 3 upload the log, 4 start the call) and the
 * device's result (status 1 done, 0 failed; url of an uploaded log).
 */
public class AppControlDevice extends CmdInfo {
    private int control_type;
    private int status;
    private String url;

    public int getControl_type() {
        return control_type;
    }

    public void setControl_type(int control_type) {
        this.control_type = control_type;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
