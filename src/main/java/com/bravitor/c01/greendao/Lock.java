/*
 * A serializable record for one device (a lock or a cat-eye) that holds its serial number, network
 * identifiers, firmware versions, settings and sync times, nearly all as strings. Callers fill it
 * either through the positional full constructor or through the no-arg constructor plus setters,
 * and read it back through getters. Equality and hashing depend only on sn, and getShowSn turns a
 * long hex serial into a readable one. Nested source-retention annotation types group the int and
 * string codes that callers store in fields such as upgrade, models, status and the settings
 * strings.
 */
package com.bravitor.c01.greendao;

import android.text.TextUtils;

import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Lock implements Serializable {
    /**
     * Java serialization checks this value when reading an object back, so changing it makes
     * earlier serialized Lock instances fail to deserialize.
     */
    private static final long serialVersionUID = 7710545468289801100L;
    public static final int SN_LENGTH = 16;
    public static final String C1_ENTRY_8_FINGERPRINT_SW_VER = "1.15.0";
    public static final String E1_ENTRY_8_FINGERPRINT_SW_VER = "2.2.3";
    public static final String C1N_ENTRY_8_FINGERPRINT_SW_VER = "1.2.3";
    /**
     * Boxed Long, so it stays null until setPrimary_key or the full constructor assigns it; equals
     * and hashCode ignore it.
     */
    private Long primary_key;
    /**
     * Sole identity of the object: equals and hashCode read only this field, and getShowSn formats
     * it for display.
     */
    private String sn;
    /*设备id*/
    private String uid;
    /*设备类型*/
    private int device_type;
    /*拥有者的id*/
    private String owner_uid;

    private String lock_id;
    //猫眼：电量；锁：电量
    private String battery;
    //猫眼：温度
    private String temperature;
    //猫眼：网关sn号
    private String gateway_sn;
    private String imei;
    private String imsi;
    //猫眼：zigbee的MAC地址
    private String zb_mac;
    //猫眼：zigbee的IMEI
    private String zb_imei;
    private String ble_imei;
    private String ble_mac;
    //猫眼：NB的IMEI
    private String nb_imei;
    //猫眼：NB的IMSI
    private String nb_imsi;
    private String hw_ver;
    private String sw_ver;
    //猫眼
    private String zb_ver;
    //猫眼
    private String nb_ver;
    private String tp_ver;
    private String ble_ver;
    private String sc_ver;
    private String codec;
    private String finger_ver;
    private String work_mode;
    private String remark;
    private String created_at;
    private String updated_at;
    private String root_cellphone;
    private String new_mcu_ver;
    private String new_tp_ver;
    private String new_ble_ver;
    private String new_zb_ver;
    private String new_sc_ver;
    /*是否有可升级版本  0 无： 1 有*/
    private int upgrade;
    private String cat_sn;
    private String ssid;
    private String wifi_ver;
    private String new_wifi_ver;
    /*办公模式：0,关闭；1,打开*/
    private String office_mode;
    /*双重验证：0 关闭；1 打开*/
    private String double_check;
    /*传感器设置：0 关闭；1 打开*/
    private String sensor_status;
    /*报警语音类型*/
    private String voice_type;
    /*话筒设置*/
    private String volume;
    /*勿扰模式：0 关闭；1 打开*/
    private String not_disturb_mode;
    /*视频追踪*/
    private String tracking;
    /*居家模式：0 关闭；1 打开*/
    private String family_mode;
    /*红外夜视设置*/
    private String infrared_night_vision;
    /*人体移动检测：0 关闭；1 打开*/
    private String human_move;
    /*移动侦测灵敏度*/
    private String sensitivity;
    /*停留拍照间隔*/
    private String shot_interval;
    /*人体移动推送消息*/
    private String human_move_push;
    /*停留铃声*/
    private String human_move_push_sound;
    /**
     * Two accessor pairs reach this field: getLi_battery/setLi_battery and
     * getBattery1/setBattery1. Writing through either one changes what both getters return.
     */
    private String li_battery;
    /**
     * Also read and written through getVideo_sw_version and setVideo_sw_version, so that pair and
     * getVid_ver/setVid_ver share this one value.
     */
    private String vid_ver;
    private String video_hw_version;
    private String video_uid;
    /*猫眼视频密码*/
    private String video_pwd;
    private String new_vid_ver;
    /*设备模组类型：0 无对应型号；1 Zigbee；2 NB*/
    private int models;
    /*WI-FI信号*/
    private int signal;
    private String last_sync_event_time;
    private String last_sync_alarm_time;
    private String last_sync_info_time;
    /**
     * Plain int that defaults to 0. In ACTIVE_STATE terms 0 is NOT_ACTIVE, so a Lock built without
     * this value reads as not active.
     */
    private int active_state;
    private String dev_code;
    private String model;
    private String model_image;
    private int zigbee_signal;
    private int in_net;
    private String session_key;

    /**
     * Not a parameter of the full constructor, so it stays 0 unless setRssi is called.
     */
    private int rssi;

    /**
     * Exposed as getUser/setUser with the singular name. Like rssi, the full constructor leaves it
     * null.
     */
    private User users;
    /*设备状态*/
    private int status;

    /*蓝牙广播*/
    private Integer lock_pop;

    /*传感器蓝牙广播*/
    private Integer lock_sensor;

    /**
     * Returns "" for a null or empty sn, sends serials of 32 or more characters through
     * hexSnToShowSn, and returns shorter serials unchanged. For example, a 20-character sn comes
     * back as it is.
     */
    public String getShowSn() {
        if (TextUtils.isEmpty(sn)) {
            return "";
        }
        // The length of at least 32 guarantees that the substrings up to index 18 in hexSnToShowSn
        // exist. A shorter string would make substring throw StringIndexOutOfBoundsException.
        if (sn.length() >= 32) {
            return hexSnToShowSn(sn);
        } else {
            return sn;
        }
    }

    // hex 形式的 sn：前 6 位为公司名、6~18 位为产品型号（均为 ascii 的 hex），其余原样保留
    private String hexSnToShowSn(String str) {
        // The empty defaults mean a segment whose decoding throws UnsupportedEncodingException is
        // simply left out, and the tail of the serial is still returned.
        String company = "";
        String deviceModel = "";
        try {
            // Takes the first 6 hex digits, two per byte, so they give 3 bytes that are read as
            // ASCII for the company part.
            byte[] bytes = ByteUtils.hexToBytes(str.substring(0, 6));
            company = new String(bytes, "ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Execution continues after logging, with company still "", so the output starts with
            // the model segment.
            Logger2.error("sn号转公司名时出错");
        }
        try {
            // Characters 6 to 17 are 12 hex digits, giving 6 bytes read as ASCII for the product
            // model.
            byte[] bytes = ByteUtils.hexToBytes(str.substring(6, 18));
            deviceModel = new String(bytes, "ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger2.error("sn号转产品型号时出错");
        }
        // Joins the decoded 3-character and 6-character parts with everything from index 18 on,
        // kept as raw text. For a 32-character sn that is 3 + 6 + 14 = 23 characters; for 40
        // characters it is 3 + 6 + 22 = 31.
        return company.concat(deviceModel).concat(str.substring(18, str.length()));
    }

    /**
     * Compares only sn, using TextUtils.equals, which treats two nulls as equal. Two Lock objects
     * with null serials are therefore equal whatever their other fields hold, and any non-Lock
     * argument, including null, gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Lock)) {
            return false;
        }
        return TextUtils.equals(((Lock) obj).getSn(), this.sn);
    }

    /**
     * Stays consistent with equals: equal serials give the same String hash, and a null sn maps to
     * 0. Because setSn can change sn, a Lock must not have its serial changed while it sits in a
     * HashSet or is a HashMap key, or later lookups will miss it.
     */
    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }

    /**
     * The 0/1 codes for the upgrade field. SOURCE retention keeps the annotation out of class
     * files, but the constants are compile-time values that get copied into the code that uses
     * them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpGrade {
        int NO_UPGRADE = 0;
        int UPGRADE = 1;
    }

    /**
     * Model codes held as strings. Some are letter codes and others are digit strings such as
     * "531", and the constant E2 holds "E20", so compare against the values, not the constant
     * names.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Model {
        String C1 = "C1";
        String CT1 = "CT1";
        String U1 = "U1";
        String E1 = "E1";
        String TU1 = "TU1";
        String E2 = "E20";
        String C1N = "C1N";
        String C2 = "C2";
        String C30 = "C30";
        String C32 = "C32";
        String NB = "531";
        String NT = "532";
        String NM = "533";
        String CT2 = "CT2";
        String FZT = "530";
        String FTB = "53B";
        String NU = "534";
        String ME="ME";
    }

    /**
     * Codes for the models field; the numbers match that field's own comment (0 none, 1 Zigbee, 2
     * NB).
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MODELS {
        int NONE = 0;
        int ZIGBEE = 1;
        int NB = 2;
    }

    /**
     * Three int states, 0 to 2; the active_state field defaults to the first of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACTIVE_STATE {
        int NOT_ACTIVE = 0;
        int ACTIVED = 1;
        int FROZEN = 2;
    }
    /**
     * Two int codes, 0 and 1, for the cat-eye network state.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CatStatus {
        int NOTINNET = 0;
        int INNET = 1;
    }
    /**
     * Unlike Status, this set includes a negative value: -1 is OFFLINE and 0 is SLEEP, so 0 does
     * not mean offline here.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CatMode {
        int OFFLINE = -1;
        int SLEEP = 0;
        int ONLINE= 1;
    }
    /**
     * String codes in the same "0"/"1" form that the settings fields such as office_mode and
     * double_check store. TWO has no stated meaning in this class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SET_TYPE {
        /**
         * 开启
         */
        String ONE = "1";
        /**
         * 关闭
         */
        String ZERO = "0";
        String TWO = "2";
    }

    /**
     * Int identifiers from 10000 to 10013, each used once. They are listed out of numeric order,
     * with VOLUME = 10004 last, so check the whole list before adding a new code to avoid a
     * duplicate.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingMode{
        /** 办公模式*/
        int OFFICE = 10000;
        /** 传感器设置*/
        int SENSOR = 10001;
        /** 双重验证*/
        int DOUBLE = 10002;
        /** 报警语音模式*/
        int VOICE_TYPE = 10003;
        /** 勿扰模式*/
        int NOT_DISTURB = 10005;
        /** 追踪模式*/
        int TRACKING = 10006;
        /** 居家模式*/
        int FAMILY = 10007;
        /** 夜视模式*/
        int NIGHT_VISION = 10008;
        /** 人体移动侦测模式*/
        int MOTION_DETECTION = 10009;
        /** 灵敏度设置模式*/
        int SENSITIVITY = 10010;
        /** 移动拍照间隔模式*/
        int SHOOTING_INTERVAL = 10011;
        /** 停留警告模式*/
        int STAY_WARNING_TONE = 10012;
        /** 停留拍照推送模式*/
        int HUMAN_MOVE_PUSH = 10013;
        /** 话筒音量调节*/
        int VOLUME=10004;
    }
    /**
     * 0/1 codes for the boxed lock_sensor field. Since getLock_sensor can return null, unboxing
     * its result straight into an int throws NullPointerException.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockSensor{
        int OFF = 0;
        int ON = 1;
    }
    /**
     * 0/1 codes for the boxed lock_pop field; the same null caution as LockSensor applies to
     * getLock_pop.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockPop{
        int OFF = 0;
        int ON = 1;
    }
    /**
     * Codes for the status field. A new Lock has status 0, which is OFFLINE, until setStatus
     * changes it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        int OFFLINE = 0;
        int ONLINE = 1;
    }

    /**
     * Codes for device_type. A Lock made by the no-arg constructor has device_type 0 and so counts
     * as LOCK.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
        int LOCK = 0;
        int CAT_EYE = 1;
    }

    /**
     * Leaves every String and boxed field null and every int 0, so the enum-like fields start at
     * their zero codes: no upgrade, no module type, not active.
     */
    public Lock() {
    }

    public int getActive_state() {
        return this.active_state;
    }

    public String getBattery() {
        return battery;
    }

    /**
     * Returns the same li_battery value as getLi_battery, not the battery field that getBattery
     * returns.
     */
    public String getBattery1() {
        return li_battery;
    }

    public String getBle_imei() {
        return this.ble_imei;
    }

    public String getBle_mac() {
        return this.ble_mac;
    }

    public String getBle_ver() {
        return ble_ver;
    }

    public String getCat_sn() {
        return cat_sn;
    }

    public String getCodec() {
        return codec;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDev_code() {
        return dev_code;
    }

    public int getDevice_type() {
        return device_type;
    }

    public String getDouble_check() {
        return double_check;
    }

    public String getFamily_mode() {
        return family_mode;
    }

    public String getFinger_ver() {
        return finger_ver;
    }

    public String getGateway_sn() {
        return gateway_sn;
    }

    public String getHuman_move() {
        return human_move;
    }

    public String getHuman_move_push() {
        return human_move_push;
    }

    public String getHuman_move_push_sound() {
        return human_move_push_sound;
    }

    public String getHw_ver() {
        return hw_ver;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public int getIn_net() {
        return this.in_net;
    }

    public String getInfrared_night_vision() {
        return infrared_night_vision;
    }

    public String getLast_sync_alarm_time() {
        return last_sync_alarm_time;
    }

    public String getLast_sync_event_time() {
        return last_sync_event_time;
    }

    public String getLast_sync_info_time() {
        return last_sync_info_time;
    }

    public String getLi_battery() {
        return li_battery;
    }

    public String getLock_id() {
        return lock_id;
    }

    /**
     * May return null, because lock_pop is a boxed Integer that this class never assigns.
     */
    public Integer getLock_pop() {
        return lock_pop;
    }

    /**
     * May return null for the same reason as getLock_pop; compare it with LockSensor values only
     * after a null check.
     */
    public Integer getLock_sensor() {
        return lock_sensor;
    }

    public String getModel() {
        return model;
    }

    public String getModel_image() {
        return model_image;
    }

    public int getModels() {
        return this.models;
    }

    public String getNb_imei() {
        return nb_imei;
    }

    public String getNb_imsi() {
        return nb_imsi;
    }

    public String getNb_ver() {
        return nb_ver;
    }

    public String getNew_ble_ver() {
        return new_ble_ver;
    }

    public String getNew_mcu_ver() {
        return new_mcu_ver;
    }

    public String getNew_sc_ver() {
        return new_sc_ver;
    }

    public String getNew_tp_ver() {
        return new_tp_ver;
    }

    public String getNew_vid_ver() {
        return new_vid_ver;
    }

    public String getNew_wifi_ver() {
        return new_wifi_ver;
    }

    public String getNew_zb_ver() {
        return new_zb_ver;
    }

    public String getNot_disturb_mode() {
        return not_disturb_mode;
    }

    public String getOffice_mode() {
        return office_mode;
    }

    public String getOwner_uid() {
        return owner_uid;
    }

    public Long getPrimary_key() {
        return primary_key;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoot_cellphone() {
        return root_cellphone;
    }

    public int getRssi() {
        return this.rssi;
    }

    public String getSc_ver() {
        return sc_ver;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    public String getSensor_status() {
        return sensor_status;
    }

    public String getSession_key() {
        return session_key;
    }

    public String getShot_interval() {
        return shot_interval;
    }

    public int getSignal() {
        return signal;
    }

    public String getSn() {
        return sn;
    }

    public String getSsid() {
        return ssid;
    }

    public int getStatus() {
        return status;
    }

    public String getSw_ver() {
        return sw_ver;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTp_ver() {
        return tp_ver;
    }

    public String getTracking() {
        return tracking;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getUpgrade() {
        return upgrade;
    }

    /**
     * Returns the users field, which may be null because the full constructor does not set it.
     */
    public User getUser() {
        return users;
    }

    public String getVid_ver() {
        return vid_ver;
    }

    public String getVideo_hw_version() {
        return video_hw_version;
    }

    public String getVideo_pwd() {
        return video_pwd;
    }

    /**
     * Returns vid_ver, the same value as getVid_ver.
     */
    public String getVideo_sw_version() {
        return vid_ver;
    }

    public String getVideo_uid() {
        return video_uid;
    }

    public String getVoice_type() {
        return voice_type;
    }

    public String getVolume() {
        return volume;
    }

    public String getWifi_ver() {
        return wifi_ver;
    }

    public String getWork_mode() {
        return work_mode;
    }

    public String getZb_imei() {
        return this.zb_imei;
    }

    public String getZb_mac() {
        return zb_mac;
    }

    public String getZb_ver() {
        return zb_ver;
    }

    public int getZigbee_signal() {
        return zigbee_signal;
    }

    public void setActive_state(int active_state) {
        this.active_state = active_state;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    /**
     * Writes li_battery, the same field as setLi_battery, and leaves battery unchanged.
     */
    public void setBattery1(String li_battery) {
        this.li_battery = li_battery;
    }

    public void setBle_imei(String ble_imei) {
        this.ble_imei = ble_imei;
    }

    public void setBle_mac(String ble_mac) {
        this.ble_mac = ble_mac;
    }

    public void setBle_ver(String ble_ver) {
        this.ble_ver = ble_ver;
    }

    public void setCat_sn(String cat_sn) {
        this.cat_sn = cat_sn;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDev_code(String dev_code) {
        this.dev_code = dev_code;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setDouble_check(String double_check) {
        this.double_check = double_check;
    }

    public void setFamily_mode(String family_mode) {
        this.family_mode = family_mode;
    }

    public void setFinger_ver(String finger_ver) {
        this.finger_ver = finger_ver;
    }

    public void setGateway_sn(String gateway_sn) {
        this.gateway_sn = gateway_sn;
    }

    public void setHuman_move(String human_move) {
        this.human_move = human_move;
    }

    public void setHuman_move_push(String human_move_push) {
        this.human_move_push = human_move_push;
    }

    public void setHuman_move_push_sound(String human_move_push_sound) {
        this.human_move_push_sound = human_move_push_sound;
    }

    public void setHw_ver(String hw_ver) {
        this.hw_ver = hw_ver;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setIn_net(int in_net) {
        this.in_net = in_net;
    }

    public void setInfrared_night_vision(String infrared_night_vision) {
        this.infrared_night_vision = infrared_night_vision;
    }

    public void setLast_sync_alarm_time(String last_sync_alarm_time) {
        this.last_sync_alarm_time = last_sync_alarm_time;
    }

    public void setLast_sync_event_time(String last_sync_event_time) {
        this.last_sync_event_time = last_sync_event_time;
    }

    public void setLast_sync_info_time(String last_sync_info_time) {
        this.last_sync_info_time = last_sync_info_time;
    }

    public void setLi_battery(String li_battery) {
        this.li_battery = li_battery;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModel_image(String model_image) {
        this.model_image = model_image;
    }

    public void setModels(int models) {
        this.models = models;
    }

    public void setNb_imei(String nb_imei) {
        this.nb_imei = nb_imei;
    }

    public void setNb_imsi(String nb_imsi) {
        this.nb_imsi = nb_imsi;
    }

    public void setNb_ver(String nb_ver) {
        this.nb_ver = nb_ver;
    }

    public void setNew_ble_ver(String new_ble_ver) {
        this.new_ble_ver = new_ble_ver;
    }

    public void setNew_mcu_ver(String new_mcu_ver) {
        this.new_mcu_ver = new_mcu_ver;
    }

    public void setNew_sc_ver(String new_sc_ver) {
        this.new_sc_ver = new_sc_ver;
    }

    public void setNew_tp_ver(String new_tp_ver) {
        this.new_tp_ver = new_tp_ver;
    }

    public void setNew_vid_ver(String new_vid_ver) {
        this.new_vid_ver = new_vid_ver;
    }

    public void setNew_wifi_ver(String new_wifi_ver) {
        this.new_wifi_ver = new_wifi_ver;
    }

    public void setNew_zb_ver(String new_zb_ver) {
        this.new_zb_ver = new_zb_ver;
    }

    public void setNot_disturb_mode(String not_disturb_mode) {
        this.not_disturb_mode = not_disturb_mode;
    }

    public void setOffice_mode(String office_mode) {
        this.office_mode = office_mode;
    }

    public void setOwner_uid(String owner_uid) {
        this.owner_uid = owner_uid;
    }

    public void setPrimary_key(Long primary_key) {
        this.primary_key = primary_key;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoot_cellphone(String root_cellphone) {
        this.root_cellphone = root_cellphone;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSc_ver(String sc_ver) {
        this.sc_ver = sc_ver;
    }

    public void setSensitivity(String sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setSensor_status(String sensor_status) {
        this.sensor_status = sensor_status;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }

    public void setShot_interval(String shot_interval) {
        this.shot_interval = shot_interval;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    /**
     * Changing sn changes equals, hashCode and getShowSn for this object.
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSw_ver(String sw_ver) {
        this.sw_ver = sw_ver;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTp_ver(String tp_ver) {
        this.tp_ver = tp_ver;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public void setUser(User users) {
        this.users = users;
    }

    public void setVid_ver(String vid_ver) {
        this.vid_ver = vid_ver;
    }

    public void setVideo_hw_version(String video_hw_version) {
        this.video_hw_version = video_hw_version;
    }

    public void setVideo_pwd(String video_pwd) {
        this.video_pwd = video_pwd;
    }

    /**
     * Writes vid_ver, so it overwrites whatever setVid_ver or the full constructor stored.
     */
    public void setVideo_sw_version(String vid_ver) {
        this.vid_ver = vid_ver;
    }

    public void setVideo_uid(String video_uid) {
        this.video_uid = video_uid;
    }

    public void setVoice_type(String voice_type) {
        this.voice_type = voice_type;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setWifi_ver(String wifi_ver) {
        this.wifi_ver = wifi_ver;
    }

    public void setWork_mode(String work_mode) {
        this.work_mode = work_mode;
    }

    public void setZb_imei(String zb_imei) {
        this.zb_imei = zb_imei;
    }

    public void setZb_mac(String zb_mac) {
        this.zb_mac = zb_mac;
    }

    public void setZb_ver(String zb_ver) {
        this.zb_ver = zb_ver;
    }

    public void setZigbee_signal(int zigbee_signal) {
        this.zigbee_signal = zigbee_signal;
    }

    /**
     * Prints only li_battery, vid_ver, video_hw_version and new_vid_ver. Two Locks with different
     * serials can print the same text.
     */
    @Override
    public String toString() {
        return "Lock{" +
                "li_battery='" + li_battery + '\'' +
                ", vid_ver='" + vid_ver + '\'' +
                ", video_hw_version='" + video_hw_version + '\'' +
                ", new_vid_ver='" + new_vid_ver + '\'' +
                '}';
    }

    /**
     * Parameters follow the field declaration order and are positional. Many neighbouring
     * parameters share the String type, so swapping two of them still compiles but stores the
     * values in the wrong fields. rssi, users, status, lock_pop and lock_sensor are not parameters
     * and keep their defaults of 0 or null.
     */
    public Lock(Long primary_key, String sn, String uid, int device_type, String owner_uid, String lock_id, String battery, String temperature, String gateway_sn, String imei, String imsi, String zb_mac, String zb_imei, String ble_imei, String ble_mac, String nb_imei, String nb_imsi, String hw_ver, String sw_ver, String zb_ver, String nb_ver, String tp_ver, String ble_ver, String sc_ver, String codec, String finger_ver, String work_mode, String remark, String created_at, String updated_at, String root_cellphone, String new_mcu_ver, String new_tp_ver, String new_ble_ver, String new_zb_ver, String new_sc_ver, int upgrade, String cat_sn, String ssid, String wifi_ver, String new_wifi_ver, String office_mode, String double_check, String sensor_status, String voice_type, String volume, String not_disturb_mode, String tracking, String family_mode, String infrared_night_vision, String human_move, String sensitivity, String shot_interval, String human_move_push, String human_move_push_sound, String li_battery, String vid_ver, String video_hw_version, String video_uid, String video_pwd, String new_vid_ver, int models, int signal, String last_sync_event_time, String last_sync_alarm_time, String last_sync_info_time, int active_state, String dev_code, String model, String model_image, int zigbee_signal, int in_net, String session_key) {
        this.primary_key = primary_key;
        // The serial set here fixes the object's identity for equals and hashCode from
        // construction on.
        this.sn = sn;
        this.uid = uid;
        this.device_type = device_type;
        this.owner_uid = owner_uid;
        this.lock_id = lock_id;
        this.battery = battery;
        this.temperature = temperature;
        this.gateway_sn = gateway_sn;
        this.imei = imei;
        this.imsi = imsi;
        this.zb_mac = zb_mac;
        this.zb_imei = zb_imei;
        this.ble_imei = ble_imei;
        this.ble_mac = ble_mac;
        this.nb_imei = nb_imei;
        this.nb_imsi = nb_imsi;
        this.hw_ver = hw_ver;
        this.sw_ver = sw_ver;
        this.zb_ver = zb_ver;
        this.nb_ver = nb_ver;
        this.tp_ver = tp_ver;
        this.ble_ver = ble_ver;
        this.sc_ver = sc_ver;
        this.codec = codec;
        this.finger_ver = finger_ver;
        this.work_mode = work_mode;
        this.remark = remark;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.root_cellphone = root_cellphone;
        this.new_mcu_ver = new_mcu_ver;
        this.new_tp_ver = new_tp_ver;
        this.new_ble_ver = new_ble_ver;
        this.new_zb_ver = new_zb_ver;
        this.new_sc_ver = new_sc_ver;
        // Stores the raw int without a range check; UpGrade only defines 0 and 1.
        this.upgrade = upgrade;
        this.cat_sn = cat_sn;
        this.ssid = ssid;
        this.wifi_ver = wifi_ver;
        this.new_wifi_ver = new_wifi_ver;
        this.office_mode = office_mode;
        this.double_check = double_check;
        this.sensor_status = sensor_status;
        this.voice_type = voice_type;
        this.volume = volume;
        this.not_disturb_mode = not_disturb_mode;
        this.tracking = tracking;
        this.family_mode = family_mode;
        this.infrared_night_vision = infrared_night_vision;
        this.human_move = human_move;
        this.sensitivity = sensitivity;
        this.shot_interval = shot_interval;
        this.human_move_push = human_move_push;
        this.human_move_push_sound = human_move_push_sound;
        this.li_battery = li_battery;
        this.vid_ver = vid_ver;
        this.video_hw_version = video_hw_version;
        this.video_uid = video_uid;
        this.video_pwd = video_pwd;
        this.new_vid_ver = new_vid_ver;
        // Like upgrade, any int is accepted here even though MODELS defines only 0 to 2.
        this.models = models;
        this.signal = signal;
        this.last_sync_event_time = last_sync_event_time;
        this.last_sync_alarm_time = last_sync_alarm_time;
        this.last_sync_info_time = last_sync_info_time;
        // Takes any int; ACTIVE_STATE defines 0 to 2.
        this.active_state = active_state;
        this.dev_code = dev_code;
        this.model = model;
        this.model_image = model_image;
        this.zigbee_signal = zigbee_signal;
        this.in_net = in_net;
        // Last assignment. No parameter is validated or copied, so the fields hold exactly the
        // references passed in.
        this.session_key = session_key;
    }
}
