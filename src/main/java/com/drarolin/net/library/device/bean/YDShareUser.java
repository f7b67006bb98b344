package com.drarolin.net.library.device.bean;

/**
 * A user a device is shared with on the YD server.
 */
public class YDShareUser {
    private int id;
    private String phone_number;
    private String user_name;
    private String sn;

    public int getId() {
        return id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getSn() {
        return sn;
    }
}
