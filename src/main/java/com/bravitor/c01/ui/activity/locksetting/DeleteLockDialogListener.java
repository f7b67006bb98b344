package com.bravitor.c01.ui.activity.locksetting;

import android.view.View;

class DeleteLockDialogListener implements View.OnClickListener {
    final LockSettingActivity activity;

    DeleteLockDialogListener(LockSettingActivity activity){
        this.activity = activity;
    }

    /**
     * An E20 model with a user level other than 0 resets the lock data. Every other case sends the
     * delete lock command.
     */
    @Override
    public void onClick(View v) {
        if ("E20".equals(activity.lock.getModel()) && activity.user.getLevel() != 0) {
            activity.resetLockData();
        } else {
            activity.sendDeleteLockCommand();
        }
    }
}
