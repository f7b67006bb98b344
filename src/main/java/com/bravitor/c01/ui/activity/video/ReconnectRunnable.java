/*
 * Runnable that reconnects the camera using the uid the camera itself reports, not the activity's
 * uid field.
 */
package com.bravitor.c01.ui.activity.video;

class ReconnectRunnable implements Runnable {
    final LiveViewActivity activity;

    ReconnectRunnable(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.camera.connect(activity.camera.getUid());
    }
}
