/*
 * Serializable record of one stored fingerprint: a database key, then sn, finger_id, mac, user_id,
 * creator, remark, start and end time strings, push_type and updated_at, which FingerprintDao
 * reads and writes column by column. Identity ignores the database key and every other field. Two
 * records match when sn and finger_id match, so the same finger_id on the same sn compares equal
 * whether or not it has been saved.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;

public class Fingerprint implements Serializable {

    private static final long serialVersionUID = -7611932875317696251L;
    /**
     * Boxed so it can be null before the first insert. FingerprintDao treats null as "no key yet"
     * and fills it with the new row id after inserting.
     */
    private Long primary_key;
    private String sn;
    private int finger_id;
    private String mac;
    private String user_id;
    private String creator;
    private String remark;
    private String start_time;
    private String end_time;
    private int push_type;
    private String updated_at;

    /**
     * Leaves every field at its default: the key and all strings null, finger_id and push_type 0.
     */
    public Fingerprint() {

    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Fingerprint)) {
            return false;
        }
        Fingerprint fingerprint = (Fingerprint) o;
        // Null-safe on sn, so two records with null sn and the same finger_id are equal. finger_id
        // is compared by value.
        return (sn == null ? fingerprint.getSn() == null : sn.equals(fingerprint.getSn()))
                && finger_id == fingerprint.getFinger_id();
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal records land in the same hash bucket.
        // For example, a null sn with finger_id 3 gives 31 * 0 + 3 = 3.
        return 31 * (sn == null ? 0 : sn.hashCode()) + finger_id;
    }

    public String getCreator() {
        return creator;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getFinger_id() {
        return finger_id;
    }

    public String getMac() {
        return mac;
    }

    public Long getPrimary_key() {
        return primary_key;
    }

    public int getPush_type() {
        return push_type;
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

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFinger_id(int finger_id) {
        this.finger_id = finger_id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPrimary_key(Long primary_key) {
        this.primary_key = primary_key;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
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

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * FingerprintDao.readEntity builds entities with this constructor. Its argument order matches
     * the column order from _id at 0 to UPDATED_AT at 10, so a new field must be added here and
     * there in the same position.
     */
    public Fingerprint(Long primary_key, String sn, int finger_id, String mac, String user_id, String creator, String remark, String start_time, String end_time, int push_type, String updated_at) {
        this.primary_key = primary_key;
        this.sn = sn;
        this.finger_id = finger_id;
        this.mac = mac;
        this.user_id = user_id;
        this.creator = creator;
        this.remark = remark;
        this.start_time = start_time;
        this.end_time = end_time;
        this.push_type = push_type;
        this.updated_at = updated_at;
    }
}
