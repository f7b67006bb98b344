/*
 * Receives countdown events from the wrist permission timer. Each tick logs the whole seconds
 * left. Expiry is forwarded to the activity's deviceCallback, when one has been set, so the BLE
 * callback reports the timeout.
 */
package com.bravitor.ui.activity.wrist;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

class WristSetPermissionCountdownListener implements TimeoutTimer.TimeoutListener {
    final WristSetPermissionAfterAddActivity activity;

    WristSetPermissionCountdownListener(WristSetPermissionAfterAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTick2(long millisUntilFinished) {
        // Integer division truncates, so 4500 ms logs as 4.
        Logger2.info("Hand ring countdown:" + (millisUntilFinished / 1000L));
    }

    @Override
    public void onTimeout() {
        if (this.activity.deviceCallback != null)
            this.activity.deviceCallback.onTimeout();
    }
}
