package com.drarolin.net.library.phone.json_bean;

/**
 * Request body of the requests about an aid.
 */
public class AppQueryAidBindParams extends AppQueryDeviceListParams {
    private String app_aid;

    public void setApp_aid(String app_aid) {
        this.app_aid = app_aid;
    }
}
