/*
 * Holds a device status answer and extends CmdInfo, so it also carries cmd, clientId and
 * createTime. The top-level fields give battery, Wi-Fi signal and network name, power mode, and
 * ring and sound settings. The nested Person_Check holds the human-detection settings and
 * DeviceInfo the hardware and firmware details. Battery, signal, ring, sound and the detection
 * settings have setters, while deviceId, mode, the Wi-Fi name and DeviceInfo can only be read.
 */
package com.drarolin.net.library.device.bean;

import java.io.Serializable;

/**
 * The device's answer to get_device_status (also the device_status of a device_status_changed
 * message): battery, Wi-Fi, power mode (-1 is power-save), ring and detection settings.
 */
public class GetDeviceStatusEntity extends CmdInfo {
    private String deviceId;
    private int battery;
    private int wifi_rssi;
    /**
     * Power mode; -1 marks power-save.
     */
    private int mode;
    private String wifi;
    private int ring;
    private int sound;
    /**
     * Nested detection settings, replaced as a whole through setPerson_check.
     */
    private Person_Check person_check;
    private DeviceInfo deviceInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public int getBattery() {
        return battery;
    }

    /**
     * Changes only this object; the setter sends nothing to the device.
     */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Wi-Fi signal strength as the device reports it, kept as a plain int.
     */
    public int getWifi_rssi() {
        return wifi_rssi;
    }

    public void setWifi_rssi(int wifi_rssi) {
        this.wifi_rssi = wifi_rssi;
    }

    public int getMode() {
        return mode;
    }

    public String getWifi() {
        return wifi;
    }

    public int getRing() {
        return ring;
    }

    public void setRing(int ring) {
        this.ring = ring;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public Person_Check getPerson_check() {
        return person_check;
    }

    public void setPerson_check(Person_Check person_check) {
        this.person_check = person_check;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Human (PIR) detection settings; the switches are 1 on, 0 off, the interval is in seconds.
     */
    public static class Person_Check implements Serializable {
        /**
         * Master switch for human detection: 1 on, 0 off.
         */
        private int switch_check;
        private int ring_light_switch;
        private int outside_alarm_switch;
        private int auto_pic;
        private int sensitive;
        private int alarm_mode;
        private int tack_pic_num;
        /**
         * Time between alarms, in seconds.
         */
        private int alarm_interval_num;
        private int out_door_ring;
        private int out_door_sound;

        public int getSwitch_check() {
            return switch_check;
        }

        /**
         * setSwitch_check(0) turns detection off in this object only; the setter itself sends
         * nothing.
         */
        public void setSwitch_check(int switch_check) {
            this.switch_check = switch_check;
        }

        public int getRing_light_switch() {
            return ring_light_switch;
        }

        public void setRing_light_switch(int ring_light_switch) {
            this.ring_light_switch = ring_light_switch;
        }

        public int geOutside_alarm_switch() {
            return outside_alarm_switch;
        }

        public void setOutside_alarm_switch(int outside_alarm_switch) {
            this.outside_alarm_switch = outside_alarm_switch;
        }

        public int getAuto_pic() {
            return auto_pic;
        }

        public void setAuto_pic(int auto_pic) {
            this.auto_pic = auto_pic;
        }

        public int getSensitive() {
            return sensitive;
        }

        public void setSensitive(int sensitive) {
            this.sensitive = sensitive;
        }

        public int getAlarm_mode() {
            return alarm_mode;
        }

        public void setAlarm_mode(int alarm_mode) {
            this.alarm_mode = alarm_mode;
        }

        public int getTack_pic_num() {
            return tack_pic_num;
        }

        public void setTack_pic_num(int tack_pic_num) {
            this.tack_pic_num = tack_pic_num;
        }

        public int get_alarm_interval_num() {
            return alarm_interval_num;
        }

        public void setAlarm_interval_num(int alarm_interval_num) {
            this.alarm_interval_num = alarm_interval_num;
        }

        public int getOut_door_ring() {
            return out_door_ring;
        }

        public void setOut_door_ring(int out_door_ring) {
            this.out_door_ring = out_door_ring;
        }

        public int getOut_door_sound() {
            return out_door_sound;
        }

        public void setOut_door_sound(int out_door_sound) {
            this.out_door_sound = out_door_sound;
        }
    }

    /**
     * Hardware and firmware of the device.
     */
    public static class DeviceInfo implements Serializable {
        /**
         * Firmware and model details come only from the device's message; there are no setters.
         */
        private String firm_version;
        private String model;
        private String macAddress;
        private String version_info;
        private String version;

        public String getFirm_version() {
            return firm_version;
        }

        public String getModel() {
            return model;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getVersion_info() {
            return version_info;
        }

        public String getVersion() {
            return version;
        }
    }
}
