/*
 * Merges freshly fetched lock info into the beep settings screen's lock. It copies volume, voice
 * type and do-not-disturb mode into the existing lock object, posts that object on the EventBus
 * and refreshes the setting texts. A failed request shows a toast.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetLockInfoResult;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback that refreshes local lock entity after fetching settings.
 */
class LockInfoCallback2 extends ResultCallback<GetLockInfoResult> {

	final LockBeepSettingActivity beepActivity;

	LockInfoCallback2(LockBeepSettingActivity beepActivity, BaseActivity baseActivity) {
		super(baseActivity);
		this.beepActivity = beepActivity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResult(GetLockInfoResult result) {
		if (result != null) {
			Lock newLock = result.getData();
			if (newLock != null) {
				// The three values are copied into the existing lock rather than replacing it.
				// Every other field, and any holder of this reference, stays as it was.
				beepActivity.lock.setVolume(newLock.getVolume());
				beepActivity.lock.setVoice_type(newLock.getVoice_type());
				beepActivity.lock.setNot_disturb_mode(newLock.getNot_disturb_mode());
				// The event is posted after the fields are copied, so subscribers see the new
				// values.
				EventBus.getDefault().post(new SecondLockHolder(beepActivity.lock));
				beepActivity.refreshSettingTexts();
			}
		}
	}

	@Override
	public void onFailure(ApiError apiError) {
		// A null error shows nothing.
		if (apiError != null) {
			beepActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
		}
	}
}
