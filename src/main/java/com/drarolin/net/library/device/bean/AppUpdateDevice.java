/*
 * Read-only result of the device's firmware update check. The newFirmVersion fields and
 * downloadUrl describe the offered version, and devUid names the device.
 */
package com.drarolin.net.library.device.bean;

/**
 * UpdateDevice: the device's firmware check (updateStatus 0 newest, 1 a new version at downloadUrl).
 */
public class AppUpdateDevice extends CmdInfo {
    private int updateStatus;
    private String newFirmVersionName;
    private String newFirmVersionDate;
    private String newFirmVersionContent;
    private String devUid;
    private String downloadUrl;

    /**
     * 0 means the firmware is already the newest; 1 means a new version is offered at downloadUrl.
     */
    public int getUpdateStatus() {
        return updateStatus;
    }

    public String getNewFirmVersionName() {
        return newFirmVersionName;
    }

    public String getNewFirmVersionDate() {
        return newFirmVersionDate;
    }

    public String getNewFirmVersionContent() {
        return newFirmVersionContent;
    }

    public String getDevUid() {
        return devUid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
