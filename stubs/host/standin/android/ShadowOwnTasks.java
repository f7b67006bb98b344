package standin.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's (Android's) answer to ActivityManager.getRunningTasks, which Robolectric leaves empty:
 * since Android 5 an app is shown its own task only; here that is the task of the app's
 * activities, its top the activity in front (resumed, else the last one paused or stopped). Tasks
 * a test sets (setTasks) are answered as set. A Robolectric shadow of ActivityManager that keeps
 * the built-in shadow's work, registered for every run in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowOwnTasks extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> set = super.getRunningTasks(maxNum);
        List<ActivityManager.RunningTaskInfo> own = new ArrayList<>();
        Activity top = null;
        for (Stage stage : new Stage[] {Stage.STOPPED, Stage.PAUSED, Stage.RESUMED}) {
            Collection<Activity> activities = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage);
            for (Activity activity : activities) {
                top = activity;
            }
        }
        if (!set.isEmpty() || top == null || maxNum < 1) {
            return set;
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(top, top.getClass());
        task.baseActivity = task.topActivity;
        task.numActivities = 1;
        own.add(task);
        return own;
    }

    @Resetter
    public static void reset() {
        ShadowActivityManager.reset();
    }
}
