/*
 * Runs once after the splash delay. On Android 6.0 and later it asks for runtime permissions
 * first. On older versions it goes straight to the login check and closes the splash.
 */
package com.bravitor.c01.ui.activity;

import android.os.Build;

class SplashCheckRunnable implements Runnable {
    final SplashActivity splashActivity;

    SplashCheckRunnable(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            splashActivity.requestPermissions();
        } else {
            splashActivity.checkLoginState();
            splashActivity.finish();
        }
    }
}
