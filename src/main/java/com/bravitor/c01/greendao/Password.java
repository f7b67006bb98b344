/*
 * Holds one password entry as a mutable, serializable record, built either empty or with every
 * field at once. Identity is narrower than content: equals and hashCode look only at sn and
 * password_id. Two instances that differ in code, times, remain_count or primary_key therefore
 * still compare equal and collapse to one element in a HashSet or one key in a HashMap. The first
 * flag is a public field that also has a getter and a setter, so it can be changed without going
 * through setFirst.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;

public class Password implements Serializable {

    /**
     * primary_key is a boxed Long, so it can be null, unlike the int fields, which default to 0.
     */
    private Long primary_key;

    private int password_id;  // 密码ID
    private String sn;
    private String mac;
    private String uid;
    private String creator;
    private String remark;
    private String code;      // 密码
    private int type;         // 开锁密码类型
    private int weekday;
    private String start_time;
    private String end_time;
    private int push_type;

    /**
     * A Password built with the empty constructor starts with remain_count 0.
     */
    private int remain_count; // 剩余可使用次数

    private String updated_at;
    /**
     * Because the field is public, assigning to it directly has the same effect as calling
     * setFirst; the getter is named getFirst rather than isFirst.
     */
    public boolean first;

    public Password() {
    }

    @Override
    public boolean equals(Object obj) {

        // instanceof is false for null and for any other type, so equals(null) returns false
        // without dereferencing anything. Instances of a subclass of Password pass this check.
        if (!(obj instanceof Password)){
            return false;
        }
        // After the cast, only sn and password_id decide the result. Every other field, including
        // primary_key, is ignored.
        Password obj1 = (Password) obj;
        // A null sn matches only another null sn.
        return (sn == null ? obj1.getSn() == null : sn.equals(obj1.getSn()))&&password_id==obj1.getPassword_id();

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects always get equal hashes. Example:
        // sn "A" has hashCode 65, and with password_id 5 the result is 31 * 65 + 5 = 2020. A null
        // sn counts as 0, so the hash is just password_id. Large values wrap on int overflow,
        // which still gives a usable hash.
        int result = sn == null ? 0 : sn.hashCode();
        return 31 * result + password_id;
    }

    public String getCode() {
        return code;
    }

    public String getCreator() {
        return creator;
    }

    public String getEnd_time() {
        return end_time;
    }

    public boolean getFirst() {
        return first;
    }

    public String getMac() {
        return mac;
    }

    public int getPassword_id() {
        return password_id;
    }

    public Long getPrimary_key() {
        return primary_key;
    }

    public int getPush_type() {
        return push_type;
    }

    public int getRemain_count() {
        return remain_count;
    }

    public String getRemark() {
        return remark;
    }

    public String getSn() {
        return sn;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPassword_id(int password_id) {
        this.password_id = password_id;
    }

    public void setPrimary_key(Long primary_key) {
        this.primary_key = primary_key;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
    }

    public void setRemain_count(int remain_count) {
        this.remain_count = remain_count;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    @Override
    public String toString() {
        return "Password{" +
                "primary_key=" + primary_key +
                ", password_id=" + password_id +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", uid='" + uid + '\'' +
                ", creator='" + creator + '\'' +
                ", remark='" + remark + '\'' +
                ", code='" + code + '\'' +
                ", type=" + type +
                ", weekday=" + weekday +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", push_type=" + push_type +
                ", remain_count=" + remain_count +
                ", updated_at='" + updated_at + '\'' +
                ", first=" + first +
                '}';
    }

    /**
     * Parameters are assigned in field-declaration order. Many neighbouring parameters share a
     * type, String or int, so swapping two positional arguments compiles without any error.
     */
    public Password(Long primary_key, int password_id, String sn, String mac,
            String uid, String creator, String remark, String code, int type,
            int weekday, String start_time, String end_time, int push_type,
            int remain_count, String updated_at, boolean first) {
        this.primary_key = primary_key;
        this.password_id = password_id;
        this.sn = sn;
        this.mac = mac;
        this.uid = uid;
        this.creator = creator;
        this.remark = remark;
        this.code = code;
        this.type = type;
        this.weekday = weekday;
        this.start_time = start_time;
        this.end_time = end_time;
        this.push_type = push_type;
        this.remain_count = remain_count;
        this.updated_at = updated_at;
        this.first = first;
    }

    /**
     * The fixed value keeps serialized Passwords readable after compatible class changes. Altering
     * it breaks reading data written with the old value.
     */
    private static final long serialVersionUID = -5460827425464150973L;

}
