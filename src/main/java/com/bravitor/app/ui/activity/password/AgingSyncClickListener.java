/*
 * Click listener that hands each tap to the activity's startSync; it keeps no state beyond the
 * activity reference.
 */
package com.bravitor.app.ui.activity.password;

import android.view.View;

class AgingSyncClickListener implements View.OnClickListener {
    final AgingPasswordContentActivity activity;

    AgingSyncClickListener(AgingPasswordContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startSync();
    }
}
