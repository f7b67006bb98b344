/*
 * Does the same window reset as LockSettingDismissListener, but for any Activity: when a popup is
 * dismissed, it sets window alpha to 1.0, adds FLAG_DIM_BEHIND, and reapplies the attributes so
 * the change takes effect.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

class WindowAlphaResetListener implements PopupWindow.OnDismissListener {

    final Activity activity;

    WindowAlphaResetListener(Activity activity) {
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
