package com.bravitor.c01.ui.fragment.event;

import com.bravitor.c01.R;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class AlarmDeleteCallback extends ResultCallback {
	final AlarmFragment fragment;

	AlarmDeleteCallback(AlarmFragment alarmFragment, BaseFragment baseFragment) {
		super(baseFragment);
		this.fragment = alarmFragment;
	}

	@Override
	public void onSuccess(Object result) {
		this.showSuccessAndRefresh((ApiError)result);
	}

	/**
	 * Clears the alerts on the lock now that they are stored, shows a fixed success message and
	 * reloads the alarms. The result argument is not read.
	 */
	public void showSuccessAndRefresh(ApiError result) {
		this.fragment.handler.sendEmptyMessage(61);
		this.fragment.showToastById(R.string.alarms_uploaded);
		this.fragment.scheduleRefresh();
	}

	@Override
	public void onFailure(ApiError error) {
		// A null error shows nothing.
		if (error != null) {
			this.fragment.showToast(ErrorMessages.getMessage(error.getCode()));
		}

	}

	/**
	 * Dismisses the loading dialog and empties the fragment's alarm list.
	 */
	@Override
	public void onStart() {
		this.fragment.dismissLoadingDialog();
		if (this.fragment.alarms.size() > 0) {
			this.fragment.alarms.clear();
		}

	}
}
