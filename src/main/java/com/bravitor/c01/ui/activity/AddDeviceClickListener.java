/*
 * Click handler that opens AddDeviceActivity through MainActivity.openActivity, passing no extras.
 */
package com.bravitor.c01.ui.activity;

import android.view.View;

import com.bravitor.lock.ui.activity.adddevice.AddDeviceActivity;

class AddDeviceClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    AddDeviceClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        mainActivity.openActivity(AddDeviceActivity.class);
    }
}
