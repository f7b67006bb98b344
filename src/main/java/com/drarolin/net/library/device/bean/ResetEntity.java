package com.drarolin.net.library.device.bean;

/**
 * reset: the device answers a reboot request (status 1 rebooting).
 */
public class ResetEntity extends CmdInfo {
    private int status;

    public int getStatus() {
        return status;
    }
}
