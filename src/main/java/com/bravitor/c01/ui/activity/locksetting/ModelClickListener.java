package com.bravitor.c01.ui.activity.locksetting;

import android.view.View;

class ModelClickListener implements View.OnClickListener {
    final LockSettingActivity activity;

    ModelClickListener(LockSettingActivity activity){
        this.activity = activity;
    }

    /**
     * An E20 model with a user level other than 0 resets the lock data. Every other case sends the
     * disconnect command.
     */
    @Override
    public void onClick(View v) {
        if ("E20".equals(activity.lock.getModel()) && activity.user.getLevel() != 0) {
            activity.resetLockData();
        } else {
            activity.sendDisconnectCommand();
        }
    }
}
