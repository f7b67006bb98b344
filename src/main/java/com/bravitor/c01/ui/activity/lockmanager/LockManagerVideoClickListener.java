/*
 * Opens YJVideoInfoActivity from the lock manager screen only after three checks pass in this
 * order: network, Bluetooth, then location. The first failed check shows its own prompt and
 * returns, so at most one prompt appears per click.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.ble.BleUtils;

class LockManagerVideoClickListener implements View.OnClickListener {
    final LockManagerActivity activity;

    LockManagerVideoClickListener(LockManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkConnected()) {
            activity.showNoNetwork();
            return;
        }
        if (!BleUtils.isBluetoothEnabled()) {
            activity.showToastById(R.string.reminder_open_bluetooth);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            activity.showToastById(R.string.reminder_open_location);
            return;
        }
        // The receiving screen finds the lock and the int under these two keys, so they must match
        // on both sides.
        Bundle bundle = new Bundle();
        bundle.putInt("VIDEO_INFO", 8974);
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(YJVideoInfoActivity.class, bundle);
    }
}
