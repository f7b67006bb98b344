/*
 * Holds one peephole camera's snapshot settings as a serializable value: a device serial, an int
 * flag for event snapshots, an int flag for door open and close snapshots, and a user id, all read
 * through getters.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description:猫眼抓拍设置
 */
public class CatSetting implements Serializable {
    private String cat_sn;//猫眼sn
    private int event_is_snap;//是否事件抓拍
    private int open_is_snap;//是否开关门抓拍
    private String uid;

    public String getCat_sn() {
        return cat_sn;
    }

    public int getEvent_is_snap() {
        return event_is_snap;
    }

    public int getOpen_is_snap() {
        return open_is_snap;
    }


    public String getUid() {
        return uid;
    }

    /**
     * Source retention means the annotation is dropped when compiling; only its constants 1
     * (check) and 0 (uncheck) stay usable in code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface status {
        int check = 1;
        int uncheck = 0;
    }
}
