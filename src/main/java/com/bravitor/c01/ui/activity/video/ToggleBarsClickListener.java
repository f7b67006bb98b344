/*
 * A tap on the video monitor flips the tool bar and control bar together. If the tool bar is
 * visible both are hidden, and otherwise both are shown, so the control bar follows the tool bar's
 * state.
 */
package com.bravitor.c01.ui.activity.video;

import android.view.View;

import com.tutk.IOTC.MonitorClickListener;

class ToggleBarsClickListener implements MonitorClickListener {
    final LiveViewActivity activity;

    ToggleBarsClickListener(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnClick() {
        if (activity.toolBar.getVisibility() == View.VISIBLE) {
            activity.toolBar.setVisibility(View.GONE);
            activity.controlBar.setVisibility(View.GONE);
        } else {
            activity.toolBar.setVisibility(View.VISIBLE);
            activity.controlBar.setVisibility(View.VISIBLE);
        }
    }
}
