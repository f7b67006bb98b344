package com.drarolin.net.library.phone.bean;

/**
 * AppRemoveSharedDeviceReq answered; as the device's remove_account message it names the removed
 * account (appUid) and the device (devUid).
 */
public class AppRemoveSharedDeviceEntity extends BaseAppEntity {
    private String appUid;
    private String devUid;

    public String getAppUid() {
        return appUid;
    }

    public String getDevUid() {
        return devUid;
    }
}
