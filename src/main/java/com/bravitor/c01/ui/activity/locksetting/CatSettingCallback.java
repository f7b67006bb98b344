/*
 * Loads the camera's capture flags from the server into the cats settings screen. Each flag sets
 * both the confirmed value and its switch. Other code compares against or rolls back to these
 * confirmed values. A failed request shows a toast.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.greendao.CatSetting;
import com.bravitor.c01.httpresult.GetCatSettingResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

/**
 * Callback that loads cat settings into the capture switches.
 */
class CatSettingCallback extends ResultCallback<GetCatSettingResult> {

	final CatsSettingActivity catsActivity;

	CatSettingCallback(CatsSettingActivity catsActivity, BaseActivity activity) {
		super(activity);
		this.catsActivity = catsActivity;
	}

	@Override
	public void onResult(GetCatSettingResult result) {
		if (result != null) {
			CatSetting catSetting = result.getData();
			if (catSetting != null) {
				// Only a stored value of 1 counts as on. For example, 0 or 2 both leave the switch
				// off.
				catsActivity.openIsSnap = catSetting.getOpen_is_snap() == 1;
				catsActivity.openCaptureSwitch.setChecked(catsActivity.openIsSnap);
				catsActivity.eventIsSnap = catSetting.getEvent_is_snap() == 1;
				catsActivity.eventCaptureSwitch.setChecked(catsActivity.eventIsSnap);
				Logger2.infoWithTag("getCatStatus", "eventSnap " + catsActivity.openIsSnap + "alarmSnap " + catsActivity.eventIsSnap);
			}
		}
	}

	/**
	 * Nothing is shown while this request starts.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onFailure(ApiError apiError) {
		// A null error is ignored silently.
		if (apiError != null) {
			catsActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
		}
	}
}
