/*
 * Opens WifiJoinNetActivity when a dialog button is pressed, whichever button it is. It passes the
 * same Bundle object given at construction, so later changes to it before the click are included.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.content.DialogInterface;
import android.os.Bundle;

import com.bravitor.ui.activity.net.wifi.WifiJoinNetActivity;

class PersonalWifiDialogClickListener implements DialogInterface.OnClickListener {

    final PersonalActivity activity;
    final Bundle bundle;

    PersonalWifiDialogClickListener(PersonalActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openActivity(WifiJoinNetActivity.class, bundle);
    }
}
