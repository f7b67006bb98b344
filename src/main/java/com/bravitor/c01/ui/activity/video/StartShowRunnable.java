/*
 * Second half of a show restart: posted by StopShowRunnable, it starts the camera's show on the
 * activity's channel again and then rebuilds the views.
 */
package com.bravitor.c01.ui.activity.video;

class StartShowRunnable implements Runnable {
    final StopShowRunnable stopShowRunnable;
    StartShowRunnable(StopShowRunnable stopShowRunnable) {
        this.stopShowRunnable = stopShowRunnable;
    }

    @Override
    public void run() {
        stopShowRunnable.activity.camera.startShow(stopShowRunnable.activity.channel, true, LiveViewActivity.isRunSoft, false);
        stopShowRunnable.activity.initViews();
    }
}
