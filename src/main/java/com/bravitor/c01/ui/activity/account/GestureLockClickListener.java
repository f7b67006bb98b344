/*
 * Starts gesture pattern setup when the bound view is clicked, leaving all setup logic to
 * SetGestureLockActivity.startGestureSetup.
 */
package com.bravitor.c01.ui.activity.account;

import android.view.View;

class GestureLockClickListener implements View.OnClickListener {

    final SetGestureLockActivity activity;

    GestureLockClickListener(SetGestureLockActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.startGestureSetup();
    }
}
