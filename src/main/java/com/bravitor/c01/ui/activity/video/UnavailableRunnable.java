/*
 * Runnable that calls the live view activity's Unavailable method on whichever thread runs it.
 */
package com.bravitor.c01.ui.activity.video;

class UnavailableRunnable implements Runnable {
    final LiveViewActivity activity;

    UnavailableRunnable(LiveViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.Unavailable();
    }
}
