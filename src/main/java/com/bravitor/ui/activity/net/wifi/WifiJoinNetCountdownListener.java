/*
 * Turns the activity's countdown timer ticks into join progress over a 60000 ms window and hands
 * timeouts to the connection monitor when one exists.
 */
package com.bravitor.ui.activity.net.wifi;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

class WifiJoinNetCountdownListener implements TimeoutTimer.TimeoutListener {
    final WifiJoinNetActivity activity;

    WifiJoinNetCountdownListener(WifiJoinNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTick2(long millisLeft) {
        // Example: with 45000 ms left, pendingStatus is 100*45000/60000 = 75, so the bar and the
        // text both show 25 %; with 0 ms left, they show 100 %.
        this.activity.pendingStatus = ((int) (100 * millisLeft / 60000));
        this.activity.progressBar.setProgress(100 - this.activity.pendingStatus);
        this.activity.progressText.setText((100 - this.activity.pendingStatus) + " %");
        Logger2.warn("倒计时:" + millisLeft / 1000);
    }

    @Override
    public void onTimeout() {
        if (this.activity.connectionMonitor != null) {
            this.activity.connectionMonitor.onTimeout();
        }
    }
}
