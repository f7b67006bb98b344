/*
 * Click handler for the title bar's back button; it closes the owning activity by calling
 * finish().
 */
package com.bravitor.c01.ui.base;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BaseActivity activity;

    BackClickListener(BaseActivity baseactivity) {
        activity = baseactivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
