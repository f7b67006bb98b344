package com.bravitor.c01.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.bravitor.c01.application.BaseApplication;

/**
 * 权限工具类
 */

public class PermissionUtils {
    //判断电话权限
    public static boolean hasCallPhonePermission() {
        // Before API 23 permissions are granted at install time, so no runtime check is made.
        if(Integer.parseInt(Build.VERSION.SDK) < 23)
            return true;
        PackageManager pm = BaseApplication.getApplication().getPackageManager();
        return (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CALL_PHONE",
                "com.bravitor.c01"));
    }
}
