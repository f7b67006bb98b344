/*
 * Logs each countdown tick in whole seconds and passes the final timeout on to the adding screen's
 * BLE callback when one is set.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

class AddingCardCountdownListener implements TimeoutTimer.TimeoutListener {
    final AddingCardActivity activity;
    AddingCardCountdownListener(AddingCardActivity addingActivity) {
        this.activity = addingActivity;
    }

    @Override
    public void onTick2(long millisUntilFinished) {
        // Integer division truncates, so 2999 ms logs as 2.
        long seconds = millisUntilFinished / 1000;
        Logger2.info("Card countdown:" + seconds);
    }

    @Override
    public void onTimeout() {
        if (null != activity.bleCallback) {
            activity.bleCallback.onTimeout();
        }
    }
}
