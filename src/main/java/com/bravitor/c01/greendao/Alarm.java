/*
 * Serializable holder for one alarm record: the lock's serial number, an alarm type and its value,
 * a time string, int battery and temperature readings, and three media strings, passed around
 * whole between components.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;

/**
 * One lock alarm, from the lock (BLE) or the server list; not stored in the database.
 */
public class Alarm implements Serializable {

    /**
     * Fixed stream version for Java serialization; keeping it unchanged lets Alarms serialized
     * before a compatible field change still deserialize, while changing it makes older streams
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = -8279302440530117353L;
    private String sn;
    private int type;
    /**
     * type_value, image, video and video_frame have getters but no setters in this class, so
     * callers cannot assign them through its methods.
     */
    private int type_value;
    private String time;
    private int battery;
    private int temperature;
    private String image;
    private String video;
    private String video_frame;

    public Alarm() {
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType_value() {
        return type_value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_frame() {
        return video_frame;
    }
}
