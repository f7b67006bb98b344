/*
 * Applies the result of a voice-level request to MyGatewayActivity; the progress dialog is
 * dismissed in onStart, and a failure shows the message for its error code.
 */
package com.bravitor.ui.activity.gateway;

import com.bravitor.c01.event.GatewayHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class GatewayVoiceCallback extends ResultCallback<ApiError> {

	final MyGatewayActivity activity;
	final int voiceLevel;
	
	GatewayVoiceCallback(MyGatewayActivity activity, BaseActivity baseActivity, int voiceLevel) {
		super(baseActivity);
		this.activity = activity;
		this.voiceLevel = voiceLevel;
	}

	@Override
	public void onSuccess(ApiError data) {
		applyVoiceResult(data);
	}
	
	public void applyVoiceResult(ApiError error) {

		// A successful response with a null payload changes nothing; a non-null one shows its
		// message, stores the mirrored level and posts a GatewayHolder for listeners.
		if (null != error) {
			activity.showToast(ErrorMessages.getMessage(error.getCode()));
			// The stored value is mirrored on 4: voiceLevel 1 gives 3, and voiceLevel 4 gives 0.
			activity.gateway.setVoice(4 - voiceLevel);
			EventBus.getDefault().post(new GatewayHolder(activity.gateway));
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
