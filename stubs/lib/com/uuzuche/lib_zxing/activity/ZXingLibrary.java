/*
 * Stand-in for the uuzuche zxing library's ZXingLibrary (cn.yipianfengye.android:zxing-library,
 * not served by any registry). It keeps the screen size, which CaptureFragment uses to pick the
 * camera preview size.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
