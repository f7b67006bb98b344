/*
 * Runnable that hides the live view's secondary loading bar; GONE also frees the space it took in
 * the layout.
 */
package com.bravitor.c01.ui.activity.video;

import android.view.View;

class HideViewRunnable implements Runnable {
    final LiveViewActivity activity;

    HideViewRunnable(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.secondaryLoadingBar.setVisibility(View.GONE);
    }
}
