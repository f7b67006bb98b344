/*
 * Stores the logged-in user's credentials, area code, phone, language and security toggles in the
 * private SharedPreferences file "C01_SP". Every direct read or write opens that file through
 * BaseApplication, and every write uses commit, which is synchronous. saveUser and clearUser write
 * the same four credential keys, and getUserId posts a sticky LoginOutEvent whenever the stored
 * uid is empty, so reading it after clearUser signals logout. Many methods are aliases that only
 * delegate, and setFromRegister keys its boolean by the phone stored through saveCellphone.
 */
package com.bravitor.c01.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.event.LoginOutEvent;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

public class UserSession {

    // 保存用户信息
    public static void saveUser(User user){
        // Each key is written in its own edit and commit, so these are four separate disk writes
        // rather than one atomic one. A failure partway leaves only some keys updated.
        SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE);
        sp.edit().putString("REMEMBER_HTTPTOKEN", user.getApp_token()).commit();
        sp.edit().putString("REMEMBER_USER", user.getUsername()).commit();
        sp.edit().putString("REMEMBER_USER_UID", user.getUid()).commit();
        sp.edit().putString("REMEMBER_USER_JWT", user.getJwt()).commit();
    }

    // 登出时，清除保存的用户信息
    public static void clearUser() {
        // Keys are set to "" rather than removed. The getters then return "", which getUserId
        // treats as an expired session.
        SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE);
        sp.edit().putString("REMEMBER_HTTPTOKEN", "").commit();
        sp.edit().putString("REMEMBER_USER", "").commit();
        sp.edit().putString("REMEMBER_USER_UID", "").commit();
        sp.edit().putString("REMEMBER_USER_JWT", "").commit();
    }

    /**
     * Same effect as clearUser; it does not remove the language, area code, phone or toggle keys.
     */
    public static void clear() {
        clearUser();
    }


    // 本地保存语言
    public static void setLanguage(String language) {
        BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).edit().putString("LANGUAGE", language).commit();
    }


    // 获取国家区号
    public static String getAreaCode() {
        // Returns "+86" until saveAreaCode has stored a value.
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("COUNTRY", "+86");
    }

    public static String getCountryCode() {
        return getAreaCode();
    }


    // 本地保存国家区号
    public static void saveAreaCode(String country) {
        BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).edit().putString("COUNTRY", country).commit();
    }


    // 获取用户名
    public static String getAccount() {
        // Returns "" when no user is saved or after clearUser.
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("REMEMBER_USER", "");
    }

    public static String getNickname() {
        return getAccount();
    }


    // 获取uid
    // 若返回空值,向UI层发出一个会话超时的通知,处理退出逻辑
    public static String getUserId() {
        // An empty uid is still returned to the caller after the event is posted, so callers must
        // check for "". Each call that finds it empty posts another LoginOutEvent.
        String uid = BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("REMEMBER_USER_UID", "");
        if (TextUtils.isEmpty(uid)) {
            Logger2.error("SP.getUserUid返回空");
            EventBus.getDefault().postSticky(new LoginOutEvent());
        }
        return uid;
    }

    /**
     * Like the other aliases below, this goes through getUserId and so also posts the logout event
     * on an empty uid.
     */
    public static String getUid() {
        return getUserId();
    }

    public static String getLoginUid() {
        return getUserId();
    }

    public static String getOwnerUid() {
        return getUserId();
    }

    public static String readUserId() {
        return getUserId();
    }


    // 获取token
    public static String getToken() {
        // Empty after clearUser, since that method stores "" under this key.
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("REMEMBER_HTTPTOKEN", "");
    }

    public static String readToken() {
        return getToken();
    }


    // 获取jwt
    public static String getJwt() {
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("REMEMBER_USER_JWT", "");
    }


    // 本地保存手机号
    public static void saveCellphone(String phone) {
        // Also changes the key that a later setFromRegister call writes to.
        BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).edit().putString("REMEMBER_USER_PHONE", phone).commit();
    }


    // 获取已保存的手机号
    public static String getPhone() {
        // Returns "" if saveCellphone was never called. setFromRegister would then store its flag
        // under the "" key.
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("REMEMBER_USER_PHONE", "");
    }

    public static String getCellphone() {
        return getPhone();
    }


    // 以已保存的手机号为键保存开关
    public static void setFromRegister(boolean flag) {
        // The key is whatever getPhone returns at call time, so the flag is tied to the phone
        // saved by saveCellphone; call saveCellphone first.
        BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).edit().putBoolean(getPhone(), flag).commit();
    }


    // 手势开关
    public static boolean isGestureEnabled() {
        // Each toggle reads false until its setter has stored a value.
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getBoolean("GESTURE_CONFIG", false);
    }

    public static void setGestureEnabled(boolean flag) {
        BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).edit().putBoolean("GESTURE_CONFIG", flag).commit();
    }


    // 指纹验证开关
    public static boolean isFingerprintEnabled() {
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getBoolean("FINGERPRINT_CONFIG", false);
    }

    public static void setFingerprintEnabled(boolean flag) {
        BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).edit().putBoolean("FINGERPRINT_CONFIG", flag).commit();
    }


    // 二次验证模式开关
    public static boolean isGestureVerificationEnabled() {
        // Reads the same "SECONDARY_VALIDATION" key that setGestureVerified writes.
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getBoolean("SECONDARY_VALIDATION", false);
    }

    public static void setGestureVerified(boolean flag) {
        BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).edit().putBoolean("SECONDARY_VALIDATION", flag).commit();
    }


    // 手势值
    public static String getGesturePassword() {
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("GESTURE", "");
    }

    /**
     * Stores the value as given, with no transformation.
     */
    public static void setGesturePassword(String program) {
        BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).edit().putString("GESTURE", program).commit();
    }


    // 返回本地语言,若无返回空
    public static String getLanguage() {
        // Returns "" when no language is saved, which lets a caller tell "unset" apart from a real
        // choice.
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("LANGUAGE", "");
    }

    public static String getSavedLanguages() {
        return getLanguage();
    }


    // 返回本地语言,若无取默认中文
    public static String getLanguageWithDefault() {
        // Same key as getLanguage, but an unset value reads as "zh", so callers cannot detect that
        // nothing was saved.
        return BaseApplication.getApplication().getSharedPreferences("C01_SP", Context.MODE_PRIVATE).getString("LANGUAGE", "zh");
    }



}
