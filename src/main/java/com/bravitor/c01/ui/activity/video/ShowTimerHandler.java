/*
 * Every message, whatever its what value, shows the record status text and starts a fresh
 * RecordTimerThread, replacing the activity's recordTimer reference.
 */
package com.bravitor.c01.ui.activity.video;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ShowTimerHandler extends Handler {

    final LiveViewActivity activity;

    ShowTimerHandler(LiveViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.recordStatusText.setVisibility(View.VISIBLE);

        // activity.new is required because RecordTimerThread is an inner class of
        // LiveViewActivity.
        activity.recordTimer = activity.new RecordTimerThread();
        activity.recordTimer.start();

    }
}
