/*
 * When a popup closes, sets LockSettingActivity's window alpha to 1.0, adds FLAG_DIM_BEHIND, and
 * applies the edited params with setAttributes, which is what makes them take effect.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.view.WindowManager;
import android.widget.PopupWindow;

class LockSettingDismissListener implements PopupWindow.OnDismissListener {

    final LockSettingActivity activity;

    LockSettingDismissListener(LockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}
