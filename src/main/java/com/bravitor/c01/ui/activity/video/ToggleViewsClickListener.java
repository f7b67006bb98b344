/*
 * Monitor tap listener that hides both the tool bar and control bar when the tool bar is visible
 * and shows both otherwise, keeping the two bars in step.
 */
package com.bravitor.c01.ui.activity.video;

import android.view.View;

import com.tutk.IOTC.MonitorClickListener;

class ToggleViewsClickListener implements MonitorClickListener {
    final LiveViewActivity activity;

    ToggleViewsClickListener(LiveViewActivity activity) {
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
