/*
 * Reacts to the sport data connection countdown. Only expiry matters: it dismisses the progress
 * dialog and shows the connect-timeout toast, while ticks are ignored.
 */
package com.bravitor.ui.activity.wrist;

import com.bravitor.c01.R;
import com.bravitor.c01.timer.TimeoutTimer;

class WristSportDataCountdownCallback implements TimeoutTimer.TimeoutListener {
    final WristSportDataActivity activity;

    WristSportDataCountdownCallback(WristSportDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeout() {
        this.activity.dismissProgressDialog();
        this.activity.showToastById(R.string.wrist_connect_timeout);
    }

    @Override
    public void onTick2(long millisUntilFinished) {
    }
}
