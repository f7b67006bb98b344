/*
 * View click handler that asks the owning ScanQRActivity to open FindQrActivity through its
 * openActivity helper.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.view.View;

import com.bravitor.lock.ui.activity.adddevice.FindQrActivity;

class OpenFindQrListener implements View.OnClickListener {
    final ScanQRActivity activity;

    OpenFindQrListener(ScanQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openActivity(FindQrActivity.class);
    }
}
