/*
 * Each instance is bound to one private preferences file and keeps it in mSp. Every read gives
 * null, 0 or false when its key was never saved. Every write goes out through apply(). A device's
 * ring and detection settings go in as a batch, either through saveDeviceInfo or through
 * saveDeviceSet and putPersonCheck. getSettingsInfo reads them back by the same key names, so a
 * key renamed in one of these places has to be renamed in the others.
 */
package drarolin.com.bravitor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;

/**
 * The cat-eye screens' stored values. get(context) is the app's own store (account, current
 * device, device nicknames); get(context, key) is the store of one phone number or one device uid
 * (its nickname and avatar, or its ring and human-detection settings).
 */
public class SPreferences {

    private static final String NAME = "drarolin_app";
    private static final String DEVICE_NICK_NAME = "device_nick_name";
    /**
     * The one file this instance reads and writes, fixed when it is constructed; every getter and
     * saver below works on it.
     */
    private final SharedPreferences mSp;

    private SPreferences(Context context, String name) {
        // Opening the file through the application context means the instance does not hold on to
        // an Activity that the caller passed in.
        mSp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPreferences get(Context context) {
        return new SPreferences(context, NAME);
    }

    public static SPreferences get(Context context, String key) {
        // The file name is the base name, an underscore and the key, so a device uid "abc" gives
        // the file "drarolin_app_abc"; a null key becomes "drarolin_app_null" through string
        // concatenation.
        return new SPreferences(context, NAME + "_" + key);
    }

    private void put(String key, String value) {
        // Each call opens and applies its own editor, so two saves in a row are two separate
        // commits; apply() updates memory at once and writes the disk in the background.
        mSp.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    /* account */

    public String getPhoneNumber() {
        return mSp.getString("phone_number", null);
    }

    public void savePhoneNumber(String phoneNumber) {
        put("phone_number", phoneNumber);
    }

    public String getAppUid() {
        return mSp.getString("app_uid", null);
    }

    public void saveAppUid(String appUid) {
        put("app_uid", appUid);
    }

    public String getAppEnvid() {
        return mSp.getString("app_envid", null);
    }

    public void saveAppEnvid(String appEnvid) {
        put("app_envid", appEnvid);
    }

    public String getAppToken() {
        return mSp.getString("app_token", null);
    }

    public void saveAppToken(String token) {
        put("app_token", token);
    }

    /**
     * The product's key pair that signs an app registration (AppReg). Nothing in the app stores
     * one, so the defaults are settings with placeholder values ("c01.app.ak", "c01.app.sk"),
     * which a build for the real cloud replaces, as "c01.api.url" its address.
     */
    public static final String APP_AK_SETTING = "c01.app.ak", APP_SK_SETTING = "c01.app.sk";
    public static final String APP_AK_PLACEHOLDER = "app-ak-placeholder", APP_SK_PLACEHOLDER = "app-sk-placeholder";

    public String getAppAk() {
        // A value stored under "app_ak" wins; without one, the system property is used, and
        // without that, the placeholder.
        return mSp.getString("app_ak", System.getProperty(APP_AK_SETTING, APP_AK_PLACEHOLDER));
    }

    public String getAppSk() {
        return mSp.getString("app_sk", System.getProperty(APP_SK_SETTING, APP_SK_PLACEHOLDER));
    }

    public String getPushId() {
        return mSp.getString("push_id", null);
    }

    public String getType() {
        return mSp.getString("push_type", null);
    }

    public String getNickname() {
        return mSp.getString("nickname", null);
    }

    public void saveNickname(String nickname) {
        put("nickname", nickname);
    }

    public String getUserHead() {
        return mSp.getString("user_head", null);
    }

    public void saveUserHead(String userHead) {
        put("user_head", userHead);
    }

    public void savePhonePwd(String password) {
        put("phone_pwd", password);
    }

    public void saveLoginStatus(int status) {
        put("login_status", status);
    }

    public void saveMqttHost(String host) {
        put("mqtt_host", host);
    }

    public void saveMqttPort(String port) {
        put("mqtt_port", port);
    }

    public void saveMqttUser(String user) {
        put("mqtt_user", user);
    }

    public void saveMqttPassword(String password) {
        put("mqtt_password", password);
    }

    /* the device the cat-eye home shows */

    public int getNetIn() {
        // The value is 0 until saveNetIn has run on this store.
        return mSp.getInt("net_in", 0);
    }

    public void saveNetIn(int netIn) {
        put("net_in", netIn);
    }

    public String getDeviceName() {
        return mSp.getString("device_name", null);
    }

    public void saveDeviceName(String name) {
        put("device_name", name);
    }

    public String getDeviceSn() {
        return mSp.getString("device_sn", null);
    }

    public void saveDeviceSn(String sn) {
        put("device_sn", sn);
    }

    public boolean getIsMaster() {
        return mSp.getBoolean("is_master", false);
    }

    public void saveIsMaster(boolean isMaster) {
        // This one is written directly because the put helpers only take String and int values.
        mSp.edit().putBoolean("is_master", isMaster).apply();
    }

    public String getToken() {
        return mSp.getString("token", null);
    }

    public void saveToken(String token) {
        put("token", token);
    }

    public String getJwt() {
        return mSp.getString("jwt", null);
    }

    public void saveJwt(String jwt) {
        put("jwt", jwt);
    }

    public String getDefaultDeviceUid() {
        return mSp.getString("default_device_uid", null);
    }

    public void saveDefaultDeviceUid(String devUid) {
        put("default_device_uid", devUid);
    }

    public String getDeviceNickName(String key) {
        // The key is the full preference key, not a uid; getSettingsInfo builds it as
        // DEVICE_NICK_NAME followed straight by the uid (for "abc": "device_nick_nameabc"), so
        // saveDeviceNick must be given the same shape for the lookup to match.
        return mSp.getString(key, null);
    }

    public void saveDeviceNick(String key, String nickName) {
        put(key, nickName);
    }

    public String getShareUserNick() {
        return mSp.getString("share_user_nick", null);
    }

    public void saveShareUserNick(String nickName) {
        put("share_user_nick", nickName);
    }

    /* one device's settings (the store of its uid) */

    public int getDeviceRing() {
        // The value is 0 until a ring index was saved, either here or by a device report.
        return mSp.getInt("ring", 0);
    }

    public void saveDeviceRing(int index) {
        put("ring", index);
    }

    public void saveDeviceSound(int sound) {
        put("sound", sound);
    }

    public int getDeviceCheckStatus() {
        return mSp.getInt("switch_check", 0);
    }

    public void saveDeviceCheckStatus(int status) {
        put("switch_check", status);
    }

    public int getDeviceRingLightStatus() {
        return mSp.getInt("ring_light_switch", 0);
    }

    public void saveDeviceRingLightStatus(int status) {
        put("ring_light_switch", status);
    }

    public int getDeviceOutsideAlarmStatus() {
        return mSp.getInt("outside_alarm_switch", 0);
    }

    public void saveDeviceOutsideAlarmStatus(int status) {
        put("outside_alarm_switch", status);
    }

    public void saveDeviceCheckTime(int seconds) {
        put("auto_pic", seconds);
    }

    public void saveDeviceLingMin(int sensitive) {
        put("sensitive", sensitive);
    }

    public void saveAlarmMode(int mode) {
        put("alarm_mode", mode);
    }

    public void saveDeviceTackNum(int number) {
        put("tack_pic_num", number);
    }

    public void saveDeviceAlarmIndex(int index) {
        put("out_door_ring", index);
    }

    public void saveDeviceAlarmSound(int sound) {
        put("out_door_sound", sound);
    }

    public int getDeviceAlarmIntervalNum() {
        return mSp.getInt("alarm_interval_num", 0);
    }

    public void saveDeviceAlarmIntervalNum(int seconds) {
        put("alarm_interval_num", seconds);
    }

    /** Keeps the ring and detection settings a device reported (get_device_status). */
    public void saveDeviceInfo(Context context, GetDeviceStatusEntity status) {
        // Ring, sound and the detection values all share one editor and one apply(), so they are
        // stored together rather than one at a time.
        SharedPreferences.Editor editor = mSp.edit().putInt("ring", status.getRing()).putInt("sound", status.getSound());
        putPersonCheck(editor, status.getPerson_check());
        editor.apply();
    }

    /** Keeps the settings a device confirmed (set_device_setting). */
    public void saveDeviceSet(SetDeviceSettingEntity setting) {
        SharedPreferences.Editor editor = mSp.edit();
        // A setting without a ring part leaves the stored ring and sound as they were; only the
        // parts that are present overwrite anything.
        if (setting.getRing() != null) {
            editor.putInt("ring", setting.getRing().getIndex()).putInt("sound", setting.getRing().getSound());
        }
        putPersonCheck(editor, setting.getPerson_check());
        editor.apply();
    }

    private static void putPersonCheck(SharedPreferences.Editor editor, GetDeviceStatusEntity.Person_Check check) {
        // Without a person-check part, all ten detection keys keep their previous values.
        if (check == null) {
            return;
        }
        // These keys are the ones the single savers write: "auto_pic" is saveDeviceCheckTime,
        // "sensitive" is saveDeviceLingMin, "tack_pic_num" is saveDeviceTackNum, and
        // "out_door_ring" and "out_door_sound" are the alarm index and sound.
        editor.putInt("switch_check", check.getSwitch_check())
                .putInt("ring_light_switch", check.getRing_light_switch())
                .putInt("outside_alarm_switch", check.geOutside_alarm_switch())
                .putInt("auto_pic", check.getAuto_pic())
                .putInt("sensitive", check.getSensitive())
                .putInt("alarm_mode", check.getAlarm_mode())
                .putInt("tack_pic_num", check.getTack_pic_num())
                .putInt("alarm_interval_num", check.get_alarm_interval_num())
                .putInt("out_door_ring", check.getOut_door_ring())
                .putInt("out_door_sound", check.getOut_door_sound());
    }

    /**
     * The set_device_setting message for the device devUid from its saved settings and the
     * nickname saved for it in the app's store; the caller adds its client id.
     */
    public SetDeviceSettingEntity getSettingsInfo(Context context, String devUid) {
        // The values are read from the device's own store, whichever store this instance is bound
        // to; this instance's mSp is not used here.
        SharedPreferences sp = get(context, devUid).mSp;
        GetDeviceStatusEntity.Person_Check check = new GetDeviceStatusEntity.Person_Check();
        // A key that was never saved reads as 0, so a device with no stored settings yields a
        // message with every field set to zero.
        check.setSwitch_check(sp.getInt("switch_check", 0));
        check.setRing_light_switch(sp.getInt("ring_light_switch", 0));
        check.setOutside_alarm_switch(sp.getInt("outside_alarm_switch", 0));
        check.setAuto_pic(sp.getInt("auto_pic", 0));
        check.setSensitive(sp.getInt("sensitive", 0));
        check.setAlarm_mode(sp.getInt("alarm_mode", 0));
        check.setTack_pic_num(sp.getInt("tack_pic_num", 0));
        check.setAlarm_interval_num(sp.getInt("alarm_interval_num", 0));
        check.setOut_door_ring(sp.getInt("out_door_ring", 0));
        check.setOut_door_sound(sp.getInt("out_door_sound", 0));
        SetDeviceSettingEntity.Ring ring = new SetDeviceSettingEntity.Ring();
        ring.setIndex(sp.getInt("ring", 0));
        ring.setSound(sp.getInt("sound", 0));
        SetDeviceSettingEntity setting = new SetDeviceSettingEntity();
        setting.setCmd("set_device_setting");
        setting.setRing(ring);
        setting.setPerson_check(check);
        // The nickname comes from the app's own store, not from the device's store, and it is null
        // when none was saved under that key.
        setting.setDeviceNickName(get(context).getDeviceNickName(DEVICE_NICK_NAME + devUid));
        return setting;
    }
}
