/*
 * Runnable posted to the UI thread that calls the activity's dismissProgressDialog again, this
 * time on the main thread.
 */
package com.bravitor.c01.ui.base;

class DismissProgressRunnable implements Runnable {
    final BaseActivity activity;

    DismissProgressRunnable(BaseActivity baseactivity) {
        activity = baseactivity;
    }

    @Override
    public void run() {
        activity.dismissProgressDialog();
    }
}
