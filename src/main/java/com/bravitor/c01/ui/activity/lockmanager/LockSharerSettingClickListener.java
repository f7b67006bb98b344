/*
 * Opens LockSettingActivity on click from the shared-lock screen, passing its lock as a
 * Serializable under EXTRA_LOCK, the same key the lock manager's setting listener uses.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.view.View;

import com.bravitor.c01.ui.activity.locksetting.LockSettingActivity;

class LockSharerSettingClickListener implements View.OnClickListener {

    final LockSharerManagerActivity activity;

    LockSharerSettingClickListener(LockSharerManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(LockSettingActivity.class, bundle);
    }
}
