/*
 * Click handler that flips the camera flash, reading ScanQRActivity's flashOn to choose between
 * turnOffFlash and turnOnFlash.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ScanQRActivity activity;

    ToggleClickListener(ScanQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.flashOn) {
            activity.turnOffFlash();
        } else {
            activity.turnOnFlash();
        }
    }
}
