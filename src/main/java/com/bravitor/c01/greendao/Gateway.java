/*
 * Serializable record of one gateway. It holds sn, uid, model, name, status, volume, signal and
 * device count, plus version strings with info, size and publish time for the MCU, WiFi and ZigBee
 * parts. Identity rests only on sn: equals compares it with TextUtils.equals and hashCode hashes
 * it, so list lookups and set membership match records by sn whatever their other fields hold.
 * Model, State and Volume are source-only annotations whose constants list the expected values.
 * Nothing in the class checks a stored value against them.
 */
package com.bravitor.c01.greendao;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Gateway implements Serializable {

    public static final String EXTRA_GATEWAY = "EXTRA_GATEWAY";
    private static final long serialVersionUID = 8342296383021253743L;

    private String sn;//	网关SN
    private String uid;//	用户ID
    @Model
    private String model;//设备型号
    private String gateway_name;//	网关昵称
    private String zb_mac;//	网关ZIGBEE MAC地址
    /**
     * A freshly built Gateway has status 0, which reads as OFFLINE until a value is set.
     */
    @State
    private int status;//	网关激活状态，1：在线，0：下线
    /**
     * An unset voice stays 0, which matches none of the three Volume constants.
     */
    @Volume
    private int voice;//	网关内置扬声器音量，1：高，2：中，3：低
    private int signal;//	网关与ZIGBEE设备之间的信号强度
    private String time;//	网关激活时间
    private int device_count;//	网关挂靠的设备数
    private String model_image;
    /**
     * Pairs such as mcu_ver and new_mcu_ver are held as plain strings. This class only stores them
     * and never compares them.
     */
    private String mcu_ver;
    private String new_mcu_ver;
    private String wifi_ver;
    private String new_wifi_ver;
    private String mcu_info;
    private String mcu_file_size;
    private String mcu_publish_time;
    private String zb_info;
    private String zb_file_size;
    private String zb_publish_time;
    private String wifi_info;
    private String wifi_file_size;
    private String wifi_publish_time;
    private String zb_ver;
    private String new_zb_ver;
    /**
     * Unlike the MCU, WiFi and ZigBee versions, hw_ver has no new_ counterpart.
     */
    private String hw_ver;

    /**
     * 网关型号
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Model {
        /**
         * Fields declared in an annotation type are implicitly public static final, so
         * Gateway.Model.G20 can be used as an ordinary constant.
         */
        String G20 = "G20";
        String G21 = "G21";
        String G23 = "G23";
        String G10 = "G10";
        String G22 = "G22";
    }

    /**
     * With SOURCE retention, reflection sees nothing of this annotation at runtime. Its two
     * constants are the values documented for status.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int ONLINE = 1;
        int OFFLINE = 0;
    }

    /**
     * These constants are the values documented for voice. As with State, the annotation exists
     * only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Volume {
        int HEIGH = 1;
        int MIDDLE = 2;
        int LOW = 3;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Gateway)) {
            return false;
        }
        Gateway device = (Gateway) o;
        // TextUtils.equals treats two null sn values as equal, so two gateways without an sn count
        // as the same gateway.
        return TextUtils.equals(sn, device.getSn());
    }

    public int getDevice_count() {
        return device_count;
    }

    public String getGateway_name() {
        return gateway_name;
    }

    public String getHw_ver() {
        return hw_ver;
    }

    public String getMcu_file_size() {
        return mcu_file_size;
    }

    public String getMcu_info() {
        return mcu_info;
    }

    public String getMcu_publish_time() {
        return mcu_publish_time;
    }

    public String getMcu_ver() {
        return mcu_ver;
    }

    public @Model
    String getModel() {
        return model;
    }

    public String getModel_image() {
        return model_image;
    }

    public String getNew_mcu_ver() {
        return new_mcu_ver;
    }

    public String getNew_wifi_ver() {
        return new_wifi_ver;
    }

    public String getNew_zb_ver() {
        return new_zb_ver;
    }

    public int getSignal() {
        return signal;
    }

    public String getSn() {
        return sn;
    }

    public @State
    int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public @Volume
    int getVoice() {
        return voice;
    }

    public String getWifi_file_size() {
        return wifi_file_size;
    }

    public String getWifi_info() {
        return wifi_info;
    }

    public String getWifi_publish_time() {
        return wifi_publish_time;
    }

    public String getWifi_ver() {
        return wifi_ver;
    }

    public String getZb_file_size() {
        return zb_file_size;
    }

    public String getZb_info() {
        return zb_info;
    }

    public String getZb_mac() {
        return zb_mac;
    }

    public String getZb_publish_time() {
        return zb_publish_time;
    }

    public String getZb_ver() {
        return zb_ver;
    }

    @Override
    public int hashCode() {
        // Hashes by sn to follow equals, which compares sn. A null or empty sn hashes to 0.
        if (TextUtils.isEmpty(sn)) {
            return 0;
        }
        return sn.hashCode();
    }

    public void setDevice_count(int device_count) {
        this.device_count = device_count;
    }

    public void setGateway_name(String gateway_name) {
        this.gateway_name = gateway_name;
    }

    public void setHw_ver(String hw_ver) {
        this.hw_ver = hw_ver;
    }

    public void setMcu_file_size(String mcu_file_size) {
        this.mcu_file_size = mcu_file_size;
    }

    public void setMcu_info(String mcu_info) {
        this.mcu_info = mcu_info;
    }

    public void setMcu_publish_time(String mcu_publish_time) {
        this.mcu_publish_time = mcu_publish_time;
    }

    public void setMcu_ver(String mcu_ver) {
        this.mcu_ver = mcu_ver;
    }

    /**
     * Stores any string, including null or one outside the Model list, without checking it.
     */
    public void setModel(@Model String model) {
        this.model = model;
    }

    public void setModel_image(String model_image) {
        this.model_image = model_image;
    }

    public void setNew_mcu_ver(String new_mcu_ver) {
        this.new_mcu_ver = new_mcu_ver;
    }

    public void setNew_wifi_ver(String new_wifi_ver) {
        this.new_wifi_ver = new_wifi_ver;
    }

    public void setNew_zb_ver(String new_zb_ver) {
        this.new_zb_ver = new_zb_ver;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Stores the value as given. Values other than 0 and 1 are kept rather than rejected.
     */
    public void setStatus(@State int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Stores the value as given, so 0 or anything outside 1 to 3 is kept.
     */
    public void setVoice(@Volume int voice) {
        this.voice = voice;
    }

    public void setWifi_file_size(String wifi_file_size) {
        this.wifi_file_size = wifi_file_size;
    }

    public void setWifi_info(String wifi_info) {
        this.wifi_info = wifi_info;
    }

    public void setWifi_publish_time(String wifi_publish_time) {
        this.wifi_publish_time = wifi_publish_time;
    }

    public void setWifi_ver(String wifi_ver) {
        this.wifi_ver = wifi_ver;
    }

    public void setZb_file_size(String zb_file_size) {
        this.zb_file_size = zb_file_size;
    }

    public void setZb_info(String zb_info) {
        this.zb_info = zb_info;
    }

    public void setZb_mac(String zb_mac) {
        this.zb_mac = zb_mac;
    }

    public void setZb_publish_time(String zb_publish_time) {
        this.zb_publish_time = zb_publish_time;
    }

    public void setZb_ver(String zb_ver) {
        this.zb_ver = zb_ver;
    }

    @Override
    public String toString() {
        // Prints fields in declaration order, with string values wrapped in single quotes. A null
        // string prints as the text null inside the quotes, for example sn='null'.
        return "Gateway{" +
                "sn='" + sn + '\'' +
                ", uid='" + uid + '\'' +
                ", model='" + model + '\'' +
                ", gateway_name='" + gateway_name + '\'' +
                ", zb_mac='" + zb_mac + '\'' +
                ", status=" + status +
                ", voice=" + voice +
                ", signal=" + signal +
                ", time='" + time + '\'' +
                ", device_count=" + device_count +
                ", model_image='" + model_image + '\'' +
                ", mcu_ver='" + mcu_ver + '\'' +
                ", new_mcu_ver='" + new_mcu_ver + '\'' +
                ", wifi_ver='" + wifi_ver + '\'' +
                ", new_wifi_ver='" + new_wifi_ver + '\'' +
                ", mcu_info='" + mcu_info + '\'' +
                ", mcu_file_size='" + mcu_file_size + '\'' +
                ", mcu_publish_time='" + mcu_publish_time + '\'' +
                ", zb_info='" + zb_info + '\'' +
                ", zb_file_size='" + zb_file_size + '\'' +
                ", zb_publish_time='" + zb_publish_time + '\'' +
                ", wifi_info='" + wifi_info + '\'' +
                ", wifi_file_size='" + wifi_file_size + '\'' +
                ", wifi_publish_time='" + wifi_publish_time + '\'' +
                ", zb_ver='" + zb_ver + '\'' +
                ", new_zb_ver='" + new_zb_ver + '\'' +
                '}';
    }
}
