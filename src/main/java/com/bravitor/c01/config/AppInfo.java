/*
 * Reads versionName from the package manager for the app's own package. If that lookup fails, it
 * prints the stack trace and returns an empty string rather than throwing.
 */
package com.bravitor.c01.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bravitor.c01.application.BaseApplication;

/**
 * The installed app's version, as the manifest gives it.
 */
public class AppInfo {

    public static String getVersionName() {
        Context context = BaseApplication.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
