/*
 * Loads the gateway into MyGatewayActivity and shows its online or offline state. A null result or
 * null data shows a message and finishes the activity. Status 1 shows the device count and, when
 * the lock has a gateway serial, schedules checkGatewayUpdate after 300 ms; any other status hides
 * the count, shows the offline help button and clears upgradeAllowed. Both paths then post a
 * GatewayHolder with the loaded gateway.
 */
package com.bravitor.ui.activity.gateway;

import android.os.Handler;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.event.GatewayHolder;
import com.bravitor.c01.httpresult.GetGatewayResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class GetGatewayCallback extends ResultCallback<GetGatewayResult> {

	final MyGatewayActivity activity;
	
	GetGatewayCallback(MyGatewayActivity activity, BaseActivity baseActivity) {
		super(baseActivity);
		this.activity = activity;
	}

	@Override
	public void onSuccess(GetGatewayResult result) {
		if (null == result) {
			activity.showMessage("When getting gateway data, the data is empty");
			activity.finish();
			return;
		}

		// Assigned before the null check, so a null payload still replaces any gateway loaded
		// earlier.
		activity.gateway = result.getData();
		if (null == activity.gateway) {
			activity.showMessage("When getting gateway data, the data is empty");
			activity.finish();
			return;
		}

		if (1 == activity.gateway.getStatus()) {
			activity.deviceCountRow.setVisibility(View.VISIBLE);
			activity.deviceCountView.setVisibility(View.VISIBLE);
			activity.offlineHelpButton.setVisibility(View.GONE);
			activity.iconView.setBackgroundResource(R.mipmap.img_gateway_status_normal);
			activity.statusText.setText(R.string.active);
			activity.deviceCountView.setText(activity.gateway.getDevice_count()+"");
			// activity.lock must be non-null here; the delayed check runs only when the lock has a
			// gateway serial.
			if (null != activity.lock.getGateway_sn()) {
				activity.gatewayId = activity.lock.getGateway_sn();
				// The Handler binds to the current thread's looper, and the update check runs 300
				// ms later through GatewayDelayedRefreshTask.
				new Handler().postDelayed(new GatewayDelayedRefreshTask(this), 300);
			}
		} else {
			// upgradeAllowed is cleared before updateUpgradeTip runs, so the tip reflects the
			// offline state.
			activity.upgradeAllowed = false;
			activity.updateUpgradeTip();
			activity.deviceCountRow.setVisibility(View.GONE);
			activity.deviceCountView.setVisibility(View.GONE);
			activity.offlineHelpButton.setVisibility(View.VISIBLE);
			activity.iconView.setBackgroundResource(R.mipmap.img_gateway_status_disable);
			activity.statusText.setText(R.string.offline);
		}

		EventBus.getDefault().post(new GatewayHolder(activity.gateway));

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
