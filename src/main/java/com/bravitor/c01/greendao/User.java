/*
 * Holds one user as a mutable, serializable record built empty or with all nineteen fields at
 * once. The fields combine account data, a level on one sn with a start and end time and a flag,
 * and contact details for two people plus an address. Nested STATUS and LEVEL classes name the int
 * codes for status and level, and LEVEL also pairs each level code with a string form.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;

public class User implements Serializable {
    private String uid;
    private String cellphone;
    private String area;
    private String username;
    /**
     * Defaults to 0, STATUS.NOT_ACTIVE, when the empty constructor is used.
     */
    private int status;                 // 账号状态
    private String app_token;
    private String created_at;
    private String updated_at;
    private String jwt;

    // 权限相关
    private String sn;
    /**
     * Defaults to 0, which equals LEVEL.ROOT, so an empty User reports the ROOT level until
     * setLevel is called.
     */
    private int level;                  // 权限等级
    private String start_time;
    private String end_time;
    private int flag;

    // 联系人信息
    private String contact_username;    // 第一联系人姓名
    private String contact_cellphone;   // 第一联系人号码
    private String contact_username2;   // 第二联系人姓名
    private String contact_cellphone2;  // 第二联系人号码
    private String contact_address;     // 联系地址

    /**
     * Assigns the nineteen arguments in field-declaration order. Long runs of adjacent String
     * parameters mean a swapped pair, such as the two contact phone numbers, compiles without
     * error.
     */
    public User(String uid, String cellphone, String area, String username,
            int status, String app_token, String created_at, String updated_at,
            String jwt, String sn, int level, String start_time, String end_time,
            int flag, String contact_username, String contact_cellphone,
            String contact_username2, String contact_cellphone2,
            String contact_address) {
        this.uid = uid;
        this.cellphone = cellphone;
        this.area = area;
        this.username = username;
        this.status = status;
        this.app_token = app_token;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.jwt = jwt;
        this.sn = sn;
        this.level = level;
        this.start_time = start_time;
        this.end_time = end_time;
        this.flag = flag;
        this.contact_username = contact_username;
        this.contact_cellphone = contact_cellphone;
        this.contact_username2 = contact_username2;
        this.contact_cellphone2 = contact_cellphone2;
        this.contact_address = contact_address;
    }


    /**
     * Same numbers, 0 to 3, as Permission.STATUS, held in a separate class. Changing one set
     * leaves the other unchanged.
     */
    public static final class STATUS {
        public static final int NOT_ACTIVE = 0;
        public static final int ACTIVED = 1;
        public static final int FROZEN = 2;
        public static final int INVALID = 3;
    }

    /**
     * Each level has an int constant and a lowercase string constant. Nothing links the two forms,
     * so a changed int leaves its string partner untouched, and a string compared with equals must
     * match the case exactly.
     */
    public static final class LEVEL {
        // 所有者
        public static final int ROOT = 0;
        public static final String STR_ROOT = "root";
        /**
         * CHILD is 1 and PLAIN is 2, so the level codes run 0, 1, 2 with no gaps.
         */
        public static final int CHILD = 1;
        public static final String STR_CHILD = "child";

        public static final int PLAIN = 2;
        public static final String STR_PLAIN = "plain";

    }

    public String getApp_token() {
        return app_token;
    }

    public String getArea() {
        return area;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getContact_address() {
        return contact_address;
    }

    public String getContact_cellphone() {
        return contact_cellphone;
    }

    public String getContact_cellphone2() {
        return contact_cellphone2;
    }

    public String getContact_username() {
        return contact_username;
    }

    public String getContact_username2() {
        return contact_username2;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getFlag() {
        return flag;
    }

    public String getJwt() {
        return jwt;
    }

    public int getLevel() {
        return level;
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

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUsername() {
        return username;
    }

    public void setApp_token(String app_token) {
        this.app_token = app_token;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setContact_address(String contact_address) {
        this.contact_address = contact_address;
    }

    public void setContact_cellphone(String contact_cellphone) {
        this.contact_cellphone = contact_cellphone;
    }

    public void setContact_cellphone2(String contact_cellphone2) {
        this.contact_cellphone2 = contact_cellphone2;
    }

    public void setContact_username(String contact_username) {
        this.contact_username = contact_username;
    }

    public void setContact_username2(String contact_username2) {
        this.contact_username2 = contact_username2;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Leaves every String field null and both int codes 0, which reads as NOT_ACTIVE status and
     * ROOT level.
     */
    public User() {
    }

    /**
     * The fixed value keeps serialized Users readable after compatible class edits. Changing it
     * makes data written with the old value fail when it is read back.
     */
    private static final long serialVersionUID = -2793756880945109120L;

}
