/*
 * Holds one VOICE_INFO row as plain mutable fields. VoiceInfoDao builds an instance with the
 * all-fields constructor when reading a cursor, refills it through the setters, and reads it
 * through the getters when binding statements. The no-argument constructor leaves every field at
 * its Java default, which is null for the Long and String fields and 0 for the ints. Because the
 * class is Serializable, an instance can be serialized as a whole.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;

/**
 * Row type for VoiceInfoDao (a voice prompt of a lock); id is the server's id and the row key.
 */
public class VoiceInfo implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after the class is recompiled with the
     * same fields.
     */
    private static final long serialVersionUID = 6120775322908114210L;
    /**
     * Boxed so that null can mean not yet inserted; VoiceInfoDao then lets SQLite assign the value
     * and writes it back with setId.
     */
    private Long id;
    /**
     * Primitive int fields such as this one are stored in NOT NULL columns and default to 0.
     */
    private int voice_id;
    private String sn;
    private String ower_uid;
    private String voice_name;
    private int voice_type;
    private String voice_uid;
    private String voice_start;
    private String voice_end;
    private int voice_week;
    private int finger_id;
    private String finger_remark;
    private String app_md5;

    public VoiceInfo() {
    }

    /**
     * Parameter order matches the column order in which VoiceInfoDao.readEntity passes values; if
     * two parameters of the same type were reordered, their fields would be swapped with no error.
     */
    public VoiceInfo(Long id, int voice_id, String sn, String ower_uid, String voice_name, int voice_type, String voice_uid, String voice_start, String voice_end, int voice_week, int finger_id, String finger_remark, String app_md5) {
        this.id = id;
        this.voice_id = voice_id;
        this.sn = sn;
        this.ower_uid = ower_uid;
        this.voice_name = voice_name;
        this.voice_type = voice_type;
        this.voice_uid = voice_uid;
        this.voice_start = voice_start;
        this.voice_end = voice_end;
        this.voice_week = voice_week;
        this.finger_id = finger_id;
        this.finger_remark = finger_remark;
        this.app_md5 = app_md5;
    }

    public Long getId() {
        return id;
    }

    /**
     * VoiceInfoDao calls this after an insert, passing the row id that SQLite assigned.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getVoice_id() {
        return voice_id;
    }

    public void setVoice_id(int voice_id) {
        this.voice_id = voice_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getOwer_uid() {
        return ower_uid;
    }

    public void setOwer_uid(String ower_uid) {
        this.ower_uid = ower_uid;
    }

    public String getVoice_name() {
        return voice_name;
    }

    public void setVoice_name(String voice_name) {
        this.voice_name = voice_name;
    }

    public int getVoice_type() {
        return voice_type;
    }

    public void setVoice_type(int voice_type) {
        this.voice_type = voice_type;
    }

    public String getVoice_uid() {
        return voice_uid;
    }

    public void setVoice_uid(String voice_uid) {
        this.voice_uid = voice_uid;
    }

    public String getVoice_start() {
        return voice_start;
    }

    public void setVoice_start(String voice_start) {
        this.voice_start = voice_start;
    }

    public String getVoice_end() {
        return voice_end;
    }

    public void setVoice_end(String voice_end) {
        this.voice_end = voice_end;
    }

    public int getVoice_week() {
        return voice_week;
    }

    public void setVoice_week(int voice_week) {
        this.voice_week = voice_week;
    }

    public int getFinger_id() {
        return finger_id;
    }

    public void setFinger_id(int finger_id) {
        this.finger_id = finger_id;
    }

    public String getFinger_remark() {
        return finger_remark;
    }

    public void setFinger_remark(String finger_remark) {
        this.finger_remark = finger_remark;
    }

    public String getApp_md5() {
        return app_md5;
    }

    public void setApp_md5(String app_md5) {
        this.app_md5 = app_md5;
    }
}
