/*
 * Forwards every click on its attached view to TimesVoiceContentActivity.checkAndDelete; the
 * clicked view itself is ignored.
 */
package com.bravitor.c01.ui.activity.voice;

import android.view.View;

class TimesVoiceButtonListener implements View.OnClickListener {

    final TimesVoiceContentActivity activity;

    TimesVoiceButtonListener(TimesVoiceContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkAndDelete();
    }
}
