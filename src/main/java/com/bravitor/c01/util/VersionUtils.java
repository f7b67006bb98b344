/*
 * Compares dotted version strings of one to three numeric parts, part by part as integers. Both
 * methods return false when either string is empty, fails that pattern, or has a different number
 * of parts, so "1.2" against "1.2.0" is false in both. The two methods differ only in what equal
 * versions return.
 */
package com.bravitor.c01.util;

import android.text.TextUtils;

/**
 * 版本比较
 */

public class VersionUtils {

    /**
     *  判断源字符串是否小于目标字符串
     *  源字符串 小于 目标字符串 返回true
     *  否则false
     */
    public static boolean isVersionLower(String src, String dest) {

        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return false;
        }

        String regex = "\\d+(\\.\\d+){0,2}";
        if (!(src.matches(regex) && dest.matches(regex))) {
            return false;
        }

        String[] srcArray = src.split("\\.");
        String[] destArray = dest.split("\\.");
        int srcLength = srcArray.length;
        int destLength = destArray.length;
        int[] srcIntArray = new int[srcLength];
        int[] destIntArray = new int[destLength];

        if (srcLength != destLength) {
            return false;
        }
        // Stays false when every part is equal, so equal versions are not lower.
        boolean isLower = false;
        for (int i = 0; i < destLength; i++) {
            // Parts compare as numbers: "1.9" against "1.10" is decided at 9 < 10, so it is lower.
            // A part beyond int range throws NumberFormatException.
            srcIntArray[i] = Integer.valueOf(srcArray[i]);
            destIntArray[i] = Integer.valueOf(destArray[i]);

            if (srcIntArray[i] < destIntArray[i]) {
                isLower = true;
                break;
            } else if (srcIntArray[i] > destIntArray[i]) {
                isLower = false;
                break;
            }

        }
        return isLower;
    }

    /**
     *  判断源字符串是否小于或等于目标字符串
     *
     *  src : 源字符串
     *  dest ：目标字符串
     *  源字符串 小于等于 目标字符串 返回true
     *  否则false
     *
     */
    public static boolean isVersionLowerOrEqual(String src, String dest) {

        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return false;
        }
        String regex = "\\d+(\\.\\d+){0,2}";
        if (!(src.matches(regex) && dest.matches(regex))) {
            return false;
        }

        String[] srcArray = src.split("\\.");
        String[] destArray = dest.split("\\.");
        int srcLength = srcArray.length;
        int destLength = destArray.length;
        int[] srcIntArray = new int[srcLength];
        int[] destIntArray = new int[destLength];

        if (srcLength != destLength) {
            return false;
        }
        // Starts true so that equal versions, which never break the loop, count as lower or equal:
        // "2.0.1" against "2.0.1" returns true.
        boolean isLower = true;
        for (int i = 0; i < destLength; i++) {
            srcIntArray[i] = Integer.valueOf(srcArray[i]);
            destIntArray[i] = Integer.valueOf(destArray[i]);

            if (srcIntArray[i] < destIntArray[i]) {
                isLower = true;
                break;
            } else if (srcIntArray[i] > destIntArray[i]) {
                isLower = false;
                break;
            }

        }
        return isLower;
    }
}
