/*
 * Opens EmergencyContactActivity when a dialog button is pressed, ignoring which button it was. It
 * passes the Bundle object given at construction, so anything put into that bundle before the
 * click is included.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.content.DialogInterface;
import android.os.Bundle;

import com.bravitor.c01.ui.activity.locksetting.EmergencyContactActivity;

class PersonalEmergencyDialogClickListener implements DialogInterface.OnClickListener {

    final PersonalActivity activity;
    final Bundle bundle;

    PersonalEmergencyDialogClickListener(PersonalActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openActivity(EmergencyContactActivity.class, bundle);
    }
}
