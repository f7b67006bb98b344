/*
 * Holds one permission grant as a mutable, serializable record, created empty or with all eleven
 * fields at once. The user_name field carries a Gson SerializedName annotation, so Gson reads and
 * writes it under the JSON key username while Java code uses user_name. status is a plain int
 * whose named values are the constants in the nested STATUS class.
 */
package com.bravitor.c01.greendao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Permission implements Serializable {
    private Long primary_key;

    private String sn;
    private String uid;
    private String cellphone;
    private int level;
    private String mac;

    /**
     * This annotation fixes the JSON key. The Java field can be renamed without affecting JSON,
     * but changing the annotation string changes the key Gson expects and writes.
     */
    @SerializedName("username")
    private String user_name;
    private String start_time;
    private String end_time;
    /**
     * status defaults to 0, which is STATUS.NOT_ACTIVE, on an empty Permission.
     */
    private int status;
    public boolean first;

    /**
     * These four codes have the same numbers as User.STATUS, 0 to 3, but they are separate
     * constants. Editing one set does not change the other.
     */
    public static class STATUS {
        public static final int NOT_ACTIVE = 0;
        public static final int ACTIVED = 1;
        public static final int FROZEN = 2;
        public static final int INVALID = 3;
    }

    public Permission() {
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getEnd_time() {
        return end_time;
    }

    public boolean getFirst() {
        return first;
    }

    public int getLevel() {
        return level;
    }

    public String getMac() {
        return mac;
    }

    public Long getPrimary_key() {
        return primary_key;
    }

    public String getSn() {
        return sn;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPrimary_key(Long primary_key) {
        this.primary_key = primary_key;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Arguments are assigned positionally in field order. user_name is filled here directly and is
     * unaffected by the Gson annotation.
     */
    public Permission(Long primary_key, String sn, String uid, String cellphone,
            int level, String mac, String user_name, String start_time,
            String end_time, int status, boolean first) {
        this.primary_key = primary_key;
        this.sn = sn;
        this.uid = uid;
        this.cellphone = cellphone;
        this.level = level;
        this.mac = mac;
        this.user_name = user_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.status = status;
        this.first = first;
    }

    /**
     * The fixed value keeps serialized Permissions readable after compatible class edits.
     */
    private static final long serialVersionUID = 3040792894269922998L;
}
