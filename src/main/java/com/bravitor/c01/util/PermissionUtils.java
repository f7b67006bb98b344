/*
 * Reports whether the app may place phone calls and which camera permission is still missing.
 */
package com.bravitor.c01.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.bravitor.c01.application.BaseApplication;

/**
 * 权限工具类
 */

public class PermissionUtils {
    //判断电话权限
    public static boolean canCallPhone() {
        // Before API 23, permissions are granted at install, so this returns true; otherwise the
        // grant is checked for the fixed package name.
        if(Integer.parseInt(Build.VERSION.SDK) < 23)
            return true;
        PackageManager pm = BaseApplication.getApplication().getPackageManager();
        return (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CALL_PHONE",
                "com.bravitor.c01"));
    }

    // The permissions QR scanning still lacks (the camera), to be requested.
    public static String[] getMissingPermissions(Activity activity) {
        // An empty array means there is nothing to request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return new String[0];
        }
        return new String[]{Manifest.permission.CAMERA};
    }
}
