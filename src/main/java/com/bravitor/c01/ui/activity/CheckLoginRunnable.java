/*
 * Runnable that, when run, only closes MainActivity's progress dialog.
 */
package com.bravitor.c01.ui.activity;

class CheckLoginRunnable implements Runnable {
    final MainActivity mainActivity;

    CheckLoginRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        mainActivity.dismissProgressDialog();
    }
}
