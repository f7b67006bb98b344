/*
 * Mutable record of a device_sn plus three ints, isDeviceOnline, wifi_rssi and battery, set
 * through setters and printed by toString. The fields have package access, so code in this package
 * can also write them directly without the setters.
 */
package com.drarolin.view.library.event;

public class QueryOnlineEvent {
    String device_sn;
    /**
     * Read and written as getDeviceOnline and setDeviceOnline.
     */
    int isDeviceOnline;
    /**
     * The three ints default to 0, so a value that was never set looks the same as a reported 0.
     */
    int wifi_rssi;
    int battery;

    public int getBattery() {
        return battery;
    }

    public int getDeviceOnline() {
        return isDeviceOnline;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public int getWifi_rssi() {
        return wifi_rssi;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setDeviceOnline(int deviceOnline) {
        isDeviceOnline = deviceOnline;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setWifi_rssi(int wifi_rssi) {
        this.wifi_rssi = wifi_rssi;
    }

    @Override
    public String toString() {
        return "QueryOnlineEvent{" +
                "device_sn='" + device_sn + '\'' +
                ", isDeviceOnline=" + isDeviceOnline +
                ", wifi_rssi=" + wifi_rssi +
                ", battery=" + battery +
                '}';
    }
}
