/*
 * Opens the wrist settings screen, passing the activity's current lock and wrist as serializable
 * extras under EXTRA_LOCK and EXTRA_WRIST.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;
import android.view.View;

class WristSportDataSettingClickListener implements View.OnClickListener {
    final WristSportDataActivity activity;

    WristSportDataSettingClickListener(WristSportDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", this.activity.lock);
        bundle.putSerializable("EXTRA_WRIST", this.activity.wrist);
        this.activity.openActivity(WristSettingActivity.class, bundle);
    }
}
