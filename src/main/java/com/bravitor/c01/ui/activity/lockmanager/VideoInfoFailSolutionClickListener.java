/*
 * Opens YJVideoInfoFailSolutionActivity on click with no extras, without finishing the video info
 * screen.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.view.View;

class VideoInfoFailSolutionClickListener implements View.OnClickListener {

    final YJVideoInfoActivity activity;

    VideoInfoFailSolutionClickListener(YJVideoInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openActivity(YJVideoInfoFailSolutionActivity.class);
    }
}
