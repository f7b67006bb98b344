/*
 * Starts the video info sync on click after checking, in order, network, Bluetooth and location.
 * The first failing check shows its prompt and returns before any syncing state is shown, so a
 * blocked click changes nothing else on the screen.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;

class VideoInfoStartClickListener implements View.OnClickListener {
    final YJVideoInfoActivity activity;

    VideoInfoStartClickListener(YJVideoInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The network check comes first, so with both network and Bluetooth off only the
        // no-network prompt appears.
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

        // 显示syncing图片
        activity.showSyncingState();
        // The syncing state is shown first. After that, message 161 is sent if the device is
        // connected, otherwise message 0.
        if (activity.device.isConnected()) {
            activity.handler.sendEmptyMessage(161);
        } else {
            activity.handler.sendEmptyMessage(0);
        }
    }
}
