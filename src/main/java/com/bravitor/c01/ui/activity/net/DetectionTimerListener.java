/*
 * Bridges the detection screen's timeout timer to its Bluetooth callback: each tick logs the
 * seconds left, and the final timeout calls the callback's onTimeout.
 */
package com.bravitor.c01.ui.activity.net;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

/**
 * {@link DetectionNetModuleActivity} 的超时计时监听
 */
class DetectionTimerListener implements TimeoutTimer.TimeoutListener {
    final DetectionNetModuleActivity activity;

    DetectionTimerListener(DetectionNetModuleActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTick2(long millisUntilFinished) {
        // Whole seconds rounded down, so 14999 ms logs 14.
        Logger2.warn("Detect gateway module timer:" + (millisUntilFinished / 1000));
    }

    @Override
    public void onTimeout() {
        if (activity.bleCallback != null) {
            activity.bleCallback.onTimeout();
        }
    }
}
