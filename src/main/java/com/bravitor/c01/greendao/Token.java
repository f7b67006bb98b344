/*
 * Holds one token as a mutable, serializable record with seven fields, built either through a
 * constructor that takes every field or through the empty one. The type field is meant to hold one
 * of the codes in the nested TYPE class, but nothing here enforces that.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;

public class Token implements Serializable {
    private Long primary_key;

    /**
     * A Token made with the empty constructor has type 0, which lies outside the 48 to 57 range of
     * TYPE.
     */
    private int type;              // Token类型
    private String sn;
    private String password;
    private String uid;
    private String remark;
    private String created_at;

    /**
     * The five String parameters come in a row, so passing two of them in the wrong order still
     * compiles and silently stores them in the wrong fields.
     */
    public Token(Long primary_key, int type, String sn, String password,
            String uid, String remark, String created_at) {
        this.primary_key = primary_key;
        this.type = type;
        this.sn = sn;
        this.password = password;
        this.uid = uid;
        this.remark = remark;
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getPassword() {
        return password;
    }

    public Long getPrimary_key() {
        return primary_key;
    }

    public String getRemark() {
        return remark;
    }

    public String getSn() {
        return sn;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrimary_key(Long primary_key) {
        this.primary_key = primary_key;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Leaves primary_key and every String null and type 0 until the setters are called.
     */
    public Token() {
    }

    public static final class TYPE {
        /**
         * The codes are consecutive from 48 to 57. By the unit comments, the first five count uses
         * and the last five measure time. A test such as type <= TOKEN_TWENTY_TIMES separates the
         * two groups only while the values stay in this order.
         */
        public static final int TOKEN_ONE_TIMES = 48;      // 次
        public static final int TOKEN_THREE_TIMES = 49;    // 次
        public static final int TOKEN_FIVE_TIMES = 50;     // 次
        public static final int TOKEN_TEN_TIMES = 51;      // 次
        public static final int TOKEN_TWENTY_TIMES = 52;   // 次
        public static final int TOKEN_TEN_MIN = 53;        // 分
        public static final int TOKEN_THIRTY_MIN = 54;     // 分
        public static final int TOKEN_ONE_HOURS = 55;      // 时
        public static final int TOKEN_NINETY_MIN = 56;     // 分
        public static final int TOKEN_TWO_HOURS = 57;      // 时
    }

    /**
     * The fixed value keeps serialized Tokens readable after compatible class edits.
     */
    private static final long serialVersionUID = -6707757999023805816L;
}
