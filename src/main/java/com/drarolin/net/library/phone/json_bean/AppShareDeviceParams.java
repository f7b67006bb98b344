package com.drarolin.net.library.phone.json_bean;

/**
 * Request body of the requests about one bound device (its aid and dev_uid); time_stamp in
 * seconds for the file list.
 */
public class AppShareDeviceParams extends AppQueryDeviceListParams {
    private String app_aid;
    private String dev_uid;
    private int time_stamp;

    public void setApp_aid(String app_aid) {
        this.app_aid = app_aid;
    }

    public void setDev_uid(String dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setTime_stamp(int time_stamp) {
        this.time_stamp = time_stamp;
    }
}
