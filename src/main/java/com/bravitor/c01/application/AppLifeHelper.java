/*
 * Tracks whether any of the app's activities are visible, so that time spent in the background can
 * be measured. Its package-private counter and activity-to-timestamp map are shared state that
 * ForegroundCallbacks changes on each activity start and stop, once register() has installed it.
 * isAppOnForeground gives a separate answer by querying the system's running process list. Call
 * register once at startup and unRegister once at teardown.
 */
package com.bravitor.c01.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.List;

@Keep
public class AppLifeHelper {
    private static final String TAG = "app_life";

    private BaseApplication application;

    /**
     * Keyed by the activity that stopped last when the visible count reached zero; values are
     * wall-clock milliseconds from System.currentTimeMillis.
     */
    HashMap<Activity, Long> activityMap = new HashMap<>();

    /**
     * Number of started but not yet stopped activities: 0 means the app is in the background, and
     * 1 right after a start means it has just come back.
     */
    int activityCount = 0;

    private static final long APP_BACKGROUND_TIME = 300000L;//App在后台5分钟

    public static final String SECONDARY_VALIDATION = "SECONDARY_VALIDATION";

    public AppLifeHelper(BaseApplication application) {
        this.application = application;
    }

    public boolean isAppOnForeground(){
        if (application ==null){
            return false;
        }
        ActivityManager activityManager = (ActivityManager) application.getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = application.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        // A match needs both this package's process name and foreground importance; a process that
        // is merely visible or running a service yields false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void register(){
        if (application!=null) {
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    public void unRegister(){
        if (application!=null) {
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        // Clearing drops pending timestamps, so a later register starts with no background time on
        // record.
        if (activityMap!=null){
            activityMap.clear();
        }
    }

    /**
     * 后台超时后触发二次验证
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ForegroundCallbacks(this);
}
