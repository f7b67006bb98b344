/*
 * Stops the show on the activity's channel and schedules StartShowRunnable on eventHandler 1000 ms
 * later; with no camera, nothing is stopped or restarted.
 */
package com.bravitor.c01.ui.activity.video;

class StopShowRunnable implements Runnable {
    final LiveViewActivity activity;

    StopShowRunnable(LiveViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.camera != null) {
            activity.camera.stopShow(activity.channel);
            activity.eventHandler.postDelayed(new StartShowRunnable(this), 1000);
        }
    }
}
