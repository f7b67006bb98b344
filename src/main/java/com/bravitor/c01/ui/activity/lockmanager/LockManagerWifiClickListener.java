/*
 * Opens WifiJoinNetActivity on click with the lock manager's lock under EXTRA_LOCK; unlike the
 * video info Wi-Fi listeners, it adds no config_wifi extra and does not finish the activity.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.view.View;

import com.bravitor.ui.activity.net.wifi.WifiJoinNetActivity;

class LockManagerWifiClickListener implements View.OnClickListener {
    final LockManagerActivity activity;

    LockManagerWifiClickListener(LockManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(WifiJoinNetActivity.class, bundle);
    }
}
