/*
 * Sends the result of saving an emergency contact back to the screen. On success it posts the
 * saved name, phone and relation as a ContactSaveEvent, shows the server's message and closes the
 * screen. On failure it shows the error as a toast.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.event.ContactSaveEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback that handles saving emergency contact to server.
 */
class EmergencyContactCallback extends ResultCallback {

	final EmergencyContactActivity contactActivity;
	/**
	 * These hold the submitted contact so that the success event can carry it after the request
	 * returns.
	 */
	final String contactName;
	final String contactPhone;
	final String contactRelation;

	EmergencyContactCallback(EmergencyContactActivity activity,
							 BaseActivity baseActivity,
							 String name,
							 String phone,
							 String relation) {
		super(baseActivity);
		this.contactActivity = activity;
		this.contactName = name;
		this.contactPhone = phone;
		this.contactRelation = relation;
	}

	@Override
	public void onStart() {
		// When the request starts, the save button is enabled again and the progress dialog is
		// closed.
		contactActivity.saveButton.setEnabled(true);
		contactActivity.dismissProgressDialog();
	}

	@Override
	public void onResult(Object object) {
		// The cast expects the success payload to be an ApiError.
		handleSuccess((ApiError) object);
	}

	public void handleSuccess(ApiError apiError) {
		// Echo new contact back to any listeners
		EventBus.getDefault().post(new ContactSaveEvent(contactName, contactPhone, contactRelation));
		// The toast text comes from the returned code through ErrorMessages.
		contactActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
		contactActivity.finish();
	}

	@Override
	public void onFailure(ApiError apiError) {
		if (apiError != null) {
			contactActivity.showToast(ErrorMessages.getMessage(apiError.getCode()));
		}
	}
}
