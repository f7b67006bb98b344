/*
 * Sends the user to WifiJoinNetActivity with config_wifi set to the simple name of
 * YJVideoInfoActivity and the lock under EXTRA_LOCK, then finishes the video info screen.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.view.View;

import com.bravitor.ui.activity.net.wifi.WifiJoinNetActivity;

class VideoInfoNetConfigClickListener implements View.OnClickListener {

    final YJVideoInfoActivity activity;

    VideoInfoNetConfigClickListener(YJVideoInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("config_wifi", YJVideoInfoActivity.class.getSimpleName());
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(WifiJoinNetActivity.class, bundle);
        // finish comes after openActivity, so the new screen is started before this one closes.
        activity.finish();
    }
}
