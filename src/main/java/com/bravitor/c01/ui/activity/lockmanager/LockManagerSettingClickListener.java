/*
 * Opens LockSettingActivity on click, passing the activity's current lock as a Serializable under
 * the key EXTRA_LOCK, so the key here and the one read by the settings screen must match.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.view.View;

import com.bravitor.c01.ui.activity.locksetting.LockSettingActivity;

class LockManagerSettingClickListener implements View.OnClickListener {
    final LockManagerActivity activity;

    LockManagerSettingClickListener(LockManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(LockSettingActivity.class, bundle);
    }
}
