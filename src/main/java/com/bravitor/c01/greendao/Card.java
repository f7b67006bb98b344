/*
 * Serializable row object for one card of a lock. CardDao reads and writes it through the
 * thirteen-argument constructor, the setters and the getters. Equality and hashing use only sn and
 * card_id, so a card loaded from the database and the same card built from other data match in
 * sets and maps whatever their primary_key holds.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;

/**
 * Row type for CardDao (an NFC card of a lock); fields follow the DAO's column order.
 */
public class Card implements Serializable {

    private static final long serialVersionUID = -3105422409113756542L;
    /**
     * Stays null until CardDao inserts the row. CardDao.hasKey treats null as not stored, and
     * updateKeyAfterInsert fills in the SQLite row id.
     */
    private Long primary_key;
    private int card_id;
    private String sn;
    private String user_id;
    private String code;
    private int type;
    private int weekday;
    private String start_time;
    private String end_time;
    private int push_type;
    private int remain_count;
    private String remark;
    private String updated_at;

    public Card() {
    }

    /**
     * CardDao.readEntity passes the columns in table order 0 to 12, so adding or reordering a
     * field means changing this parameter list and that call together.
     */
    public Card(Long primary_key, int card_id, String sn, String user_id, String code, int type, int weekday, String start_time, String end_time, int push_type, int remain_count, String remark, String updated_at) {
        this.primary_key = primary_key;
        this.card_id = card_id;
        this.sn = sn;
        this.user_id = user_id;
        this.code = code;
        this.type = type;
        this.weekday = weekday;
        this.start_time = start_time;
        this.end_time = end_time;
        this.push_type = push_type;
        this.remain_count = remain_count;
        this.remark = remark;
        this.updated_at = updated_at;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is sn plus card_id, as for Fingerprint: a stored row equals its server copy.
        if (!(o instanceof Card)) {
            return false;
        }
        Card other = (Card) o;
        // Returns false whenever this card's sn is null, whatever o is. When this sn is set, a
        // null sn on o simply fails the String comparison.
        return sn != null && sn.equals(other.getSn()) && card_id == other.getCard_id();
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, so equal cards always hash alike. Example:
        // sn "A" (hashCode 65) and card_id 3 give 31 * 65 + 3 = 2018. A null sn with card_id 7
        // gives 7.
        return 31 * (sn == null ? 0 : sn.hashCode()) + card_id;
    }

    public Long getPrimary_key() {
        return primary_key;
    }

    public void setPrimary_key(Long primary_key) {
        this.primary_key = primary_key;
    }

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getPush_type() {
        return push_type;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
    }

    public int getRemain_count() {
        return remain_count;
    }

    public void setRemain_count(int remain_count) {
        this.remain_count = remain_count;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
