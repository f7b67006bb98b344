/*
 * Holds the doorbell call fields that MyMessageReceiver parses with Gson from a push's data JSON
 * and posts inside a DoorBellHolder. Being Serializable, it can be put in an Intent or Bundle.
 */
package com.bravitor.c01.aliyunpush;

import java.io.Serializable;

/**
 * 用于门铃呼叫阿里云推送
 */
public class DoorBellData implements Serializable {
    /**
     * A plain Gson fills these fields by matching their names, so the JSON keys must be sn, uid,
     * pwd, photoPath, time and isInitial.
     */
    private String sn;            // 设备唯一识别码
    private String uid;           // 用户唯一识别码
    private String pwd;           // 密码
    private String photoPath;     // 门铃推送图片地址
    private long time;            // 时间
    private String isInitial;     // 是否已经初始化过

    public String getIsInitial() {
        return isInitial;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSn() {
        return sn;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setIsInitial(String isInitial) {
        this.isInitial = isInitial;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Prints every field except pwd, which is masked, so the receiver's log line for a parsed
     * object does not show the password.
     */
    @Override
    public String toString() {
        // 密码不输出
        return "DoorBellData{" +
                "sn='" + sn + '\'' +
                ", uid='" + uid + '\'' +
                ", pwd='***'" +
                ", photoPath='" + photoPath + '\'' +
                ", time='" + time + '\'' +
                ", isInitial=" + isInitial +
                '}';
    }
}
