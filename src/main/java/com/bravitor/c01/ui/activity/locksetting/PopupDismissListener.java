/*
 * Restores the camera settings window when a popup closes: alpha goes back to fully opaque and the
 * dim-behind flag is added, then the attributes are applied again.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final LockCameraSettingActivity activity;

    PopupDismissListener(LockCameraSettingActivity lockCameraSettingActivity) {
        this.activity = lockCameraSettingActivity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
        attributes.alpha = 1.0f;
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.activity.getWindow().setAttributes(attributes);
    }
}
