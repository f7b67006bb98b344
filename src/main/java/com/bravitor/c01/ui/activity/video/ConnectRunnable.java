/*
 * Runnable that connects the live view's camera using the activity's uid field.
 */
package com.bravitor.c01.ui.activity.video;

class ConnectRunnable implements Runnable {
    final LiveViewActivity activity;

    ConnectRunnable(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.camera.connect(activity.uid);
    }
}
