/*
 * Forwards each click on the view it is attached to into LockInfoActivity.checkAndStartSync,
 * whichever view was clicked.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.view.View;

class LockInfoClickListener implements View.OnClickListener {
    final LockInfoActivity activity;

    LockInfoClickListener(LockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkAndStartSync();
    }
}
