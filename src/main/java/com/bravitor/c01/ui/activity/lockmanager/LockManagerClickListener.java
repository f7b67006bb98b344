/*
 * Forwards each click on its view to LockManagerActivity.startPairing, making the same call
 * whatever view was clicked.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.view.View;

class LockManagerClickListener implements View.OnClickListener {
    final LockManagerActivity activity;

    LockManagerClickListener(LockManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startPairing();
    }
}
