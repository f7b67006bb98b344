/*
 * On popup dismissal, resets the MyGatewayActivity window alpha to 1.0, adds FLAG_DIM_BEHIND and
 * writes the attributes back, since changes to the fetched LayoutParams apply only through
 * setAttributes.
 */
package com.bravitor.ui.activity.gateway;

import android.view.WindowManager;
import android.widget.PopupWindow;

class GatewayPopupDismissListener implements PopupWindow.OnDismissListener {

	final MyGatewayActivity activity;
	
	GatewayPopupDismissListener(MyGatewayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.alpha = 1.0f;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(params);
	}

}
