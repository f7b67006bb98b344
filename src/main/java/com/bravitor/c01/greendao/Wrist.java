/*
 * A plain serializable holder for one row, whose eight fields WristDao reads from a cursor and
 * binds into statements in one fixed column order. Besides getters and setters, it has only a
 * static generator for a six-digit numeric string.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;
import java.util.Random;

/**
 * Row type for WristDao (a wrist band registered on a lock as an NFC credential).
 */
public class Wrist implements Serializable {

    /**
     * A fixed value keeps serialized instances readable after compatible edits to the class;
     * changing it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 2893316487612034455L;
    /**
     * Null until the row is inserted; WristDao.updateKeyAfterInsert then sets it from the row id,
     * and hasKey tests it for null.
     */
    private Long primary_key;
    /**
     * A primitive, so it defaults to 0 and is never null, matching the NOT NULL WRIST_ID column.
     */
    private int wrist_id;
    private String sn;
    private String uid;
    private String device_id;
    private String code;
    private String remark;
    private String signal;

    public Wrist() {
    }

    public Wrist(Long primary_key, int wrist_id, String sn, String uid, String device_id, String code, String remark, String signal) {
        this.primary_key = primary_key;
        this.wrist_id = wrist_id;
        this.sn = sn;
        this.uid = uid;
        this.device_id = device_id;
        this.code = code;
        this.remark = remark;
        this.signal = signal;
    }

    public Long getPrimary_key() {
        return primary_key;
    }

    public void setPrimary_key(Long primary_key) {
        this.primary_key = primary_key;
    }

    public int getWrist_id() {
        return wrist_id;
    }

    public void setWrist_id(int wrist_id) {
        this.wrist_id = wrist_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    /**
     * A new NFC key for a band: six random digits (the lock pads keys to 12 hex digits with F).
     */
    public static String getRandomPassword() {
        // A fresh Random is created on each call, so calls share no generator state.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each nextInt(10) adds one digit from 0 to 9, and leading zeros stay because a string
            // is built, so the result always has exactly six characters, such as "045912".
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
