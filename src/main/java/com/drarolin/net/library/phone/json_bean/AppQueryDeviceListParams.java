package com.drarolin.net.library.phone.json_bean;

/**
 * Request body of the account requests: the app uid, its environment and token.
 */
public class AppQueryDeviceListParams {
    private String app_uid;
    private String app_envid;
    private String token;

    public void setApp_uid(String app_uid) {
        this.app_uid = app_uid;
    }

    public void setApp_envid(String app_envid) {
        this.app_envid = app_envid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
