package com.drarolin.net.library.device.bean;

/**
 * remove_account: tells the device to drop a shared user (removeId is the user's app_uid).
 */
public class RemoveShareUserEntity extends CmdInfo {
    private String removeId;

    public void setRemoveId(String removeId) {
        this.removeId = removeId;
    }
}
