/*
 * Holds one event as a mutable, serializable record: fifteen private fields, each read and written
 * through its own getter and setter, with toString printing all of them. Nested constant groups
 * give names to the int codes the record carries: TYPE for the event kind, STATETYPE and OPENTYPE
 * for the kinds listed in their comments, and two source-only annotation types that name the
 * values for locked and closed states. Nothing here checks that type, sub_type or type_value hold
 * one of these codes; callers set and read them as plain ints.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Event implements Serializable {

    private String sn ;
    /**
     * type, sub_type and type_value start at 0 on a new Event. 0 is also TYPE.OPEN_DOOR,
     * STATETYPE.BATT and OPENTYPE.PWD, so a code that was never set cannot be told apart from
     * those values.
     */
    private int type ;
    private int sub_type;
    private int type_value;
    private String time;
    private String image;
    private String video;
    private String video_frame;
    private String op_type;
    private String content;
    private String old_remark;
    private String remark_name;
    private String username;
    /**
     * id is a primitive int, so an Event that was never given one reports 0 rather than null.
     */
    private int id;
    private String remark;

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getOld_remark() {
        return old_remark;
    }

    public String getOp_type() {
        return op_type;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public String getSn() {
        return sn;
    }

    public int getSub_type() {
        return sub_type;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getType_value() {
        return type_value;
    }

    public String getUsername() {
        return username;
    }

    public String getVideo() {
        return video;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOld_remark(String old_remark) {
        this.old_remark = old_remark;
    }

    public void setOp_type(String op_type) {
        this.op_type = op_type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType_value(int type_value) {
        this.type_value = type_value;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo_frame() {
        return video_frame;
    }

    public void setVideo_frame(String video_frame) {
        this.video_frame = video_frame;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are printed bare, so a fresh Event
        // starts as Event{sn='null', type=0, ...}, with null Strings shown as the text null inside
        // quotes.
        return "Event{" +
                "sn='" + sn + '\'' +
                ", type=" + type +
                ", sub_type=" + sub_type +
                ", type_value=" + type_value +
                ", time='" + time + '\'' +
                ", image='" + image + '\'' +
                ", video='" + video + '\'' +
                ", video_frame='" + video_frame + '\'' +
                ", op_type='" + op_type + '\'' +
                ", content='" + content + '\'' +
                ", old_remark='" + old_remark + '\'' +
                ", remark_name='" + remark_name + '\'' +
                ", username='" + username + '\'' +
                ", id=" + id +
                ", remark='" + remark + '\'' +
                '}';
    }

    // 事件类型
    public static final class TYPE {
        /**
         * These are compile-time constants, so the compiler copies their values into the code that
         * uses them; if a value changes, that code must be recompiled or it keeps the old number.
         */
        public static final int OPEN_DOOR = 0;
        public static final int STATE = 1;
        public static final int ONLINE_STATE = 2;
    }

    // 锁的状态
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockedState {
        /**
         * RetentionPolicy.SOURCE drops the annotation at compile time, so reflection cannot read
         * it at runtime. Its members are implicitly public static final and can still be used as
         * Event.LockedState.LOCKED.
         */
        int LOCKED = 1;//锁上
        int UNLOCKED = 0;//打开
    }

    // 门锁状态类型
    public static final class STATETYPE {
        /**
         * Some names here match names in the annotations but the values differ: STATETYPE.LOCKED
         * is 3 while LockedState.LOCKED is 1, and STATETYPE.CLOSED is 2 while ClosedState.CLOSED
         * is 1. They are not interchangeable.
         */
        public static final int BATT = 0;   // 电池电量
        public static final int TEMPERATURE = 1;  // 温度
        public static final int CLOSED = 2;  // 锁门操作
        public static final int LOCKED = 3;  // 上锁操作
    }

    // 门关闭的状态
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClosedState {
        int CLOSED = 1;
        int NOT_CLOSED = 0;
    }

    // 开门方式
    public static final class OPENTYPE {
        /**
         * The codes are not contiguous. 7, 9 and 11 to 21 are unassigned, so a simple range test
         * such as 0 to 22 would accept values that have no name here.
         */
        public static final int PWD = 0;   // 密码开门操作
        public static final int NFC = 1;   // NFC开门操作
        public static final int BLE = 2;   // 蓝牙开门操作
        public static final int FINGER = 3;// 指纹开门
        public static final int TOKEN = 4; // Token开门
        public static final int KEY = 5;   // 钥匙开门
        public static final int FACE = 6;  // 人脸开门
        public static final int PWD_FINGERPRINT = 8;  // 密指纹开门
        public static final int DOOR_BELL = 10;  // 门铃开门
        public static final int SUPER = 22;  // 超级权限开门
    }

    /**
     * The fixed value keeps serialized Events readable after compatible edits to the class.
     * Changing it makes data written with the old value fail with InvalidClassException when it is
     * read back.
     */
    private static final long serialVersionUID = 4319916451126368100L;
}
