/*
 * Forwards every click on its attached view to AgingVoiceContentActivity.startSync; the clicked
 * view itself is ignored.
 */
package com.bravitor.c01.ui.activity.voice;

import android.view.View;

class AgingVoiceButtonListener implements View.OnClickListener {

    final AgingVoiceContentActivity activity;

    AgingVoiceButtonListener(AgingVoiceContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startSync();
    }
}
