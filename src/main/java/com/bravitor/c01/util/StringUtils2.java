/*
 * True for a non-null, non-empty string, the negation of TextUtils.isEmpty.
 */
package com.bravitor.c01.util;

import android.text.TextUtils;

public class StringUtils2 {
    public static boolean isNotEmpty(String str){
        return !TextUtils.isEmpty(str);
    }
}
