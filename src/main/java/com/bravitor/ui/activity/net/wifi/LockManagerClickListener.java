/*
 * Click handler that opens the lock management screen for the Wi-Fi join activity's lock, passed
 * under the "EXTRA_LOCK" key, and then closes the join screen so going back does not return to it.
 */
package com.bravitor.ui.activity.net.wifi;

import android.os.Bundle;
import android.view.View;

import com.bravitor.c01.ui.activity.lockmanager.LockManagerActivity;

class LockManagerClickListener implements View.OnClickListener {
    final WifiJoinNetActivity activity;

    LockManagerClickListener(WifiJoinNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(LockManagerActivity.class, bundle);
        activity.finish();
    }
}
