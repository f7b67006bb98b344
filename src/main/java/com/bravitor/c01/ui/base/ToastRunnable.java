/*
 * Runnable posted to the UI thread by showToast from a background thread. run shows the stored
 * message as a short toast using the application context.
 */
package com.bravitor.c01.ui.base;

import android.widget.Toast;

import com.bravitor.c01.application.BaseApplication;

class ToastRunnable implements Runnable {
    final BaseActivity activity;

    ToastRunnable(BaseActivity activity, String s) {
        this.activity = activity;
        message = s;
    }

    final String message;

    @Override
    public void run() {
        Toast.makeText(BaseApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
