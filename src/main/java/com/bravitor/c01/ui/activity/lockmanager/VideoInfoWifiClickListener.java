package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.view.View;

import com.bravitor.ui.activity.net.wifi.WifiJoinNetActivity;

class VideoInfoWifiClickListener implements View.OnClickListener {
    final YJVideoInfoActivity activity;

    VideoInfoWifiClickListener(YJVideoInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Same as the net-config listener: the extras name YJVideoInfoActivity under config_wifi
        // and carry the lock under EXTRA_LOCK.
        bundle.putString("config_wifi", YJVideoInfoActivity.class.getSimpleName());
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(WifiJoinNetActivity.class, bundle);
        // The video info screen is closed right after the Wi-Fi screen is opened, so returning
        // from it does not land back here.
        activity.finish();
    }
}
