/*
 * Starts the scan screen's radar icon spinning. The animator is built only on the first run: one
 * full turn every 2600 ms, at constant speed, repeating forever. It is stored on the activity, so
 * later runs only restart it.
 */
package com.bravitor.ui.activity.wrist;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

class RotateSpinnerRunnable implements Runnable {

    final ScanWristActivity activity;

    RotateSpinnerRunnable(ScanWristActivity outer) {
        activity = outer;
    }

    @Override
    public void run() {
        if (activity.radarAnimator == null) {
            activity.radarAnimator = ObjectAnimator.ofFloat(activity.scanIcon, "rotation", 0f, 360);
            activity.radarAnimator.setDuration(2600);
            LinearInterpolator lir = new LinearInterpolator();
            activity.radarAnimator.setInterpolator(lir);
            activity.radarAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        activity.radarAnimator.start();
    }
}
