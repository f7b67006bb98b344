package com.drarolin.net.library.phone.inter;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarolin.net.library.phone.bean.AppSubscribeEntity;

/**
 * The SDK's login to the cat-eye cloud (app uid, environment id, token and the MQTT broker it was
 * given) and the last known online state of each device, kept in SharedPreferences "yd_sp".
 * init (again with each new context) must run before get.
 */
public class YDPreferences {

    private static YDPreferences mInstance;
    private final SharedPreferences mSp;

    private YDPreferences(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("yd_sp", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        mInstance = new YDPreferences(context);
    }

    public static YDPreferences get() {
        return mInstance;
    }

    /** Stores the login of an AppSubscribeReq answer; a null part is stored as absent. */
    public void saveLogin(AppSubscribeEntity.Content content) {
        AppSubscribeEntity.Mqtt mqtt = content.getMqtt();
        mSp.edit()
                .putString("app_uid", content.getApp_uid())
                .putString("app_envid", content.getApp_envid())
                .putString("token", content.getToken())
                .putString("host", mqtt == null ? null : mqtt.getIp())
                .putString("port", mqtt == null ? null : mqtt.getPort())
                .putString("user", mqtt == null ? null : mqtt.getUser())
                .putString("pass", mqtt == null ? null : mqtt.getPass())
                .apply();
    }

    /** Forgets the login (after logout); the devices' online states stay. */
    public void clearLogin() {
        mSp.edit().remove("app_uid").remove("app_envid").remove("token")
                .remove("host").remove("port").remove("user").remove("pass").apply();
    }

    public String getAppUid() {
        return mSp.getString("app_uid", null);
    }

    public String getAppEnvid() {
        return mSp.getString("app_envid", null);
    }

    public String getToken() {
        return mSp.getString("token", null);
    }

    public String getHost() {
        return mSp.getString("host", null);
    }

    public String getPort() {
        return mSp.getString("port", null);
    }

    public String getUser() {
        return mSp.getString("user", null);
    }

    public String getPass() {
        return mSp.getString("pass", null);
    }

    public void saveIsDeviceOnline(String sn, boolean online) {
        mSp.edit().putBoolean("online_" + sn, online).apply();
    }

    public boolean getIsDeviceOnline(String sn) {
        return mSp.getBoolean("online_" + sn, false);
    }
}
