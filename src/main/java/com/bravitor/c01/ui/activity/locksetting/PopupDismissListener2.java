/*
 * When a popup closes on the beep settings screen, this restores the window to full opacity.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Restores window alpha when the popup window dismisses.
 */
class PopupDismissListener2 implements PopupWindow.OnDismissListener {
	final LockBeepSettingActivity beepActivity;

	PopupDismissListener2(LockBeepSettingActivity beepActivity) {
		this.beepActivity = beepActivity;
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams windowLayoutParams = beepActivity.getWindow().getAttributes();
		// An alpha of 1.0 is fully opaque.
		windowLayoutParams.alpha = 1.0f;
		beepActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The changed params only take effect once they are written back with setAttributes.
		beepActivity.getWindow().setAttributes(windowLayoutParams);
	}
}
