/*
 * Click listener that forwards each tap to the activity's checkAndSendPassword and keeps only the
 * activity reference.
 */
package com.bravitor.app.ui.activity.password;

import android.view.View;

class CycleSyncClickListener implements View.OnClickListener {
    final CyclePasswordContentActivity activity;

    CycleSyncClickListener(CyclePasswordContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkAndSendPassword();
    }
}
