/*
 * Finishes the video info activity on any click of the view it is attached to, closing that
 * screen.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.view.View;

class VideoInfoCloseClickListener implements View.OnClickListener {

    final YJVideoInfoActivity activity;

    VideoInfoCloseClickListener(YJVideoInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
