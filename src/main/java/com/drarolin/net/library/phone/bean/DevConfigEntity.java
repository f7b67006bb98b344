package com.drarolin.net.library.phone.bean;

/**
 * A device's stored config (AppDownloadDevConfigReq): Base64 of its last device_status_changed JSON.
 */
public class DevConfigEntity {
    private String config;

    public String getConfig() {
        return config;
    }
}
