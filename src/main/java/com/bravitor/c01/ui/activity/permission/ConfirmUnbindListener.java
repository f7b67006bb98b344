/*
 * Click listener that calls the owner's deleteLockInfo on every click, whichever view was clicked.
 */
package com.bravitor.c01.ui.activity.permission;

import android.view.View;

class ConfirmUnbindListener implements View.OnClickListener {
    final ActiveLockActivity owner;

    ConfirmUnbindListener(ActiveLockActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        owner.deleteLockInfo();
    }
}
