/*
 * Applies a gateway state check to MyGatewayActivity: status 1 shows the new-firmware tip, any
 * other status leaves the tip to updateUpgradeTip, and a failure shows the message for the error
 * code. A null result or null data leaves the screen unchanged, and the progress dialog is
 * dismissed in onStart.
 */
package com.bravitor.ui.activity.gateway;

import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.httpresult.CheckGatewayStateResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class GatewayStateCallback extends ResultCallback<CheckGatewayStateResult> {

	final MyGatewayActivity activity;
	
	GatewayStateCallback(MyGatewayActivity activity, BaseActivity baseActivity) {
		super(baseActivity);
		this.activity = activity;
	}

	@Override
	public void onSuccess(CheckGatewayStateResult result) {
		if (null != result) {
			CheckGatewayStateResult.CheckResult checkResult = result.getData();
			if (null != checkResult) {
				int status = checkResult.getStatus();
				// Only 1 forces the tip visible; 0 or any other value goes through
				// updateUpgradeTip.
				if (status == 1) {
					activity.upgradeTipView.setText(R.string.new_firmware_version);
					activity.upgradeTipView.setVisibility(View.VISIBLE);
				} else {
					activity.updateUpgradeTip();
				}
			}
		}
	}

	@Override
	public void onFailure(ApiError error) {
		if (null != error) {
			activity.showToast(ErrorMessages.getMessage(error.getCode()));
		}
	}

	@Override
	public void onStart() {
		activity.dismissProgressDialog();
	}

}
