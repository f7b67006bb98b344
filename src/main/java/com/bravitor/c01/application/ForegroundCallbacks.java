/*
 * Counts started activities to detect when the whole app leaves and then re-enters the foreground,
 * and opens gesture re-verification after a long absence. When the count drops to 0, the activity
 * just stopped is stamped with the current time in the helper's map. When the count rises back to
 * 1, that activity's stamp is read and removed. Only created, started, stopped and destroyed
 * events do anything.
 */
package com.bravitor.c01.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.account.GestureVerificationActivity;
import com.bravitor.c01.util.Logger2;

class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    final AppLifeHelper helper;

    ForegroundCallbacks(AppLifeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger2.infoWithTag("app_life", activity.getLocalClassName()+" onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger2.infoWithTag("app_life", activity.getLocalClassName()+" onActivityStarted");
        // Counted before the settings check, so the count stays balanced with onActivityStopped
        // even while verification is off.
        helper.activityCount++;
        if(!UserSession.isGestureVerificationEnabled()){
            return;
        }

        if(helper.activityCount == 1) {//App went foreground
            if (null != helper.activityMap && !helper.activityMap.isEmpty()) {
                {
                    Long time = helper.activityMap.get(activity);
                    // There is no stamp when a different activity comes back first, or when
                    // verification was off as the app left; in that case nothing is checked.
                    if (time == null) {
                        return;
                    }
                    // Example: stopped at 1,000,000 ms and started at 1,310,000 ms gives 310,000 ≥
                    // 300,000, so verification opens; 299,999 ms would not.
                    long elapsedTime = System.currentTimeMillis() - time;
                    // Removed before the comparison, so each trip to the background is judged only
                    // once.
                    helper.activityMap.remove(activity);
                    // 在后台超过5分钟
                    if (elapsedTime >= 300000L) {
                        Intent intent = new Intent(activity.getBaseContext(), GestureVerificationActivity.class);
                        intent.putExtra(AppLifeHelper.SECONDARY_VALIDATION, true);
                        activity.startActivity(intent);

                    }
                }
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {


    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger2.infoWithTag("app_life", activity.getLocalClassName()+" onActivityStopped");
        helper.activityCount--;
        if(!UserSession.isGestureVerificationEnabled()){
            return;
        }

        if(helper.activityCount == 0) {//App went background
            if (null != helper.activityMap) {
                long time = System.currentTimeMillis();
                // Only the last activity to stop is stamped; activities that stopped earlier get
                // no entry.
                helper.activityMap.put(activity, time);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger2.infoWithTag("app_life", activity.getLocalClassName()+" onActivityDestroyed");
        if ( null != helper.activityMap){
            // Drops the stamp of a destroyed activity so the map does not keep holding it.
            helper.activityMap.remove(activity);
        }
    }
}
