/*
 * Runnable posted through the fragment's handler from a background thread. run shows the stored
 * message as a short toast using the application context.
 */
package com.bravitor.c01.ui.base;

import android.widget.Toast;

import com.bravitor.c01.application.BaseApplication;

class FragmentToastRunnable implements Runnable {
    final BaseFragment fragment;

    FragmentToastRunnable(BaseFragment baseFragment, String s) {
        fragment = baseFragment;
        message = s;
    }

    final String message;

    @Override
    public void run() {
        Toast.makeText(BaseApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
