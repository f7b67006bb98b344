/*
 * When a popup closes, restores the window's alpha to fully opaque and sets FLAG_DIM_BEHIND; the
 * edited attributes take effect only through the final setAttributes call.
 */
package com.bravitor.c01.ui.activity.video;

import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final LiveViewActivity activity;

    PopupDismissListener(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }
}
