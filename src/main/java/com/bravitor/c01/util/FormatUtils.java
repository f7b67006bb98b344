/*
 * String helpers that mask phone numbers and convert MAC addresses between the colon-separated and
 * the bare 12-character form.
 */
package com.bravitor.c01.util;

import android.text.TextUtils;

/**
 * 自定义格式转换
 */

public class FormatUtils {

    /**
     * 加密手机号
     *
     * @return 中间四位用*代替
     */
    public static String maskPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }

        int length = phone.length();
        // Strings shorter than 11 are returned unmasked; for longer ones, indices 3 to 6 become
        // stars, so "13812345678" gives "138****5678".
        if (length < 11) {
            return phone;
        }

        return phone.substring(0, 3) + "****" + phone.substring(7, length);
    }

    /**
     * 格式化标准MAC地址
     * @return 返回按照“:”分开的MAC地址
     */
    public static String formatMacAddress(String stripMacStr){
        // Only the length is checked, not the characters: "AABBCCDDEEFF" gives
        // "AA:BB:CC:DD:EE:FF", and any 11- or 13-character input gives null.
        if (TextUtils.isEmpty(stripMacStr) || stripMacStr.length() != 12) {
            return null;
        }
        String formatAddress = stripMacStr.substring(0,2) + ":" + stripMacStr.substring(2,4) + ":"
                + stripMacStr.substring(4,6) + ":" + stripMacStr.substring(6,8) + ":" + stripMacStr.substring(8,10)
                + ":" + stripMacStr.substring(10, stripMacStr.length());
        return formatAddress;
    }

    /**
     * 去除MAC地址中的":"字符
     */
    public static String stripMacSeparators(String MacStr){
        if (TextUtils.isEmpty(MacStr)){
            return "";
        }
        // Bare hex is returned unchanged; input matching neither form, such as a dash-separated
        // address, gives "".
        if (MacStr.matches("(?:[0-9A-Fa-f]{2}){6}")){
            return MacStr;
        }
        if (MacStr.matches("(?:[0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")){
            String[] strArr = MacStr.split(":");
            String stripMac = "";
            for (int i = 0; i < strArr.length; i++) {
                stripMac += strArr[i];
            }
            return stripMac;
        }
        return "";
    }
}
