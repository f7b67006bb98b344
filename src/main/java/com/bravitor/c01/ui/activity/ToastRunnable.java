/*
 * Shows its stored text as a short toast on the application context. SplashActivity.showMessage
 * posts it to the UI thread when called from another thread.
 */
package com.bravitor.c01.ui.activity;

import android.widget.Toast;

import com.bravitor.c01.application.BaseApplication;

class ToastRunnable implements Runnable {
    final SplashActivity splashActivity;
    final String message;

    ToastRunnable(SplashActivity splashActivity, String text) {
        this.splashActivity = splashActivity;
        this.message = text;
    }

    @Override
    public void run() {
        Toast.makeText(BaseApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
