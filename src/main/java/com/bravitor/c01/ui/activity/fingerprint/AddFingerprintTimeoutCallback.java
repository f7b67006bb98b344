/*
 * Timer listener for fingerprint enrollment: each tick logs the whole seconds left, and on timeout
 * it stops the activity's scanner when one exists.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

class AddFingerprintTimeoutCallback implements TimeoutTimer.TimeoutListener {

    private final AddFingerprintActivity activity;

    AddFingerprintTimeoutCallback(AddFingerprintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTick2(long millsUntilFinish) {
        // Integer division drops the fraction, e.g. 15999 ms logs 15.
        Logger2.warn("Recording fingerprint countdown:" + (millsUntilFinish / 1000));
    }

    @Override
    public void onTimeout() {
        if (activity.scanner != null) {
            activity.scanner.stopScan();
        }
    }
}
