/*
 * Shows a short toast with the stored message through the application context when run, so the
 * toast does not rely on the activity's own context.
 */
package com.bravitor.c01.ui.activity.account;

import android.widget.Toast;

import com.bravitor.c01.application.BaseApplication;

class ToastRunnable implements Runnable {

    final FingerprintVerificationActivity activity;
    final String message;

    ToastRunnable(FingerprintVerificationActivity ac, String msg) {
        this.activity = ac;
        this.message = msg;
    }

    @Override
    public void run() {
        Toast.makeText(BaseApplication.getApplication(), message, Toast.LENGTH_SHORT)
                .show();
    }
}
