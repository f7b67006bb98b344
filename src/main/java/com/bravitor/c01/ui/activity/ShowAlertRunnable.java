/*
 * Runnable that passes its stored login flag to MainActivity.showAlert when run.
 */
package com.bravitor.c01.ui.activity;

class ShowAlertRunnable implements Runnable {
    final MainActivity mainActivity;
    final Boolean isLoggedIn;

    ShowAlertRunnable(MainActivity mainActivity, Boolean isLoggedIn) {
        this.mainActivity = mainActivity;
        this.isLoggedIn = isLoggedIn;
    }

    @Override
    public void run() {
        mainActivity.showAlert(isLoggedIn);
    }
}
