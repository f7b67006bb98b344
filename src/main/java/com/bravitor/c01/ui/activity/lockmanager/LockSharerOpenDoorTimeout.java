/*
 * Runs when the shared-lock screen's open-door timer expires. It stops a scan still in progress,
 * puts actionButton back to its enabled open-door state, shows a timeout toast and disconnects a
 * connected device. onTick2 ignores ticks.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.c01.R;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

class LockSharerOpenDoorTimeout implements TimeoutTimer.TimeoutListener {
    final LockSharerManagerActivity activity;

    LockSharerOpenDoorTimeout(LockSharerManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeout() {
        Logger2.warn("open the door timeout!");
        if (activity.device != null) {
            // A scan still running is stopped.
            if (activity.device.isScanning()) {
                activity.device.stopScan();
            }
        }
        activity.actionButton.setEnabled(true);
        activity.actionButton.setText(R.string.bxc_open_door);
        activity.showToastById(R.string.bxc_open_door_timeout);
        // The disconnect goes through disconnectByUser and comes after the UI has been reset.
        if (activity.device.isConnected()) {
            activity.device.disconnectByUser();
        }
    }

    @Override
    public void onTick2(long millisUntilFinished) {

    }
}
