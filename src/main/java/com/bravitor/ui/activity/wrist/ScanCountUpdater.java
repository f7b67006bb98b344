/*
 * Sets the scan screen's start button, tip and count hint from the number of bracelets found so
 * far.
 */
package com.bravitor.ui.activity.wrist;

import android.view.View;

class ScanCountUpdater implements Runnable {
    final ScanWristActivity activity;

    ScanCountUpdater(ScanWristActivity o) {
        activity = o;
    }

    @Override
    public void run() {
        if (activity.foundWrists.size() > 0) {
            // With exactly one bracelet the start button and tip show and the count hint stays
            // hidden. With two or more the hint also shows the count, so three found bracelets
            // give "3".
            if (activity.foundWrists.size() == 1) {
                activity.startButton.setVisibility(View.VISIBLE);
                activity.tipText.setVisibility(View.VISIBLE);
                activity.hintText.setVisibility(View.INVISIBLE);
            } else {
                activity.startButton.setVisibility(View.VISIBLE);
                activity.tipText.setVisibility(View.VISIBLE);
                activity.hintText.setVisibility(View.VISIBLE);
                activity.hintText.setText(String.valueOf(activity.foundWrists.size()));
            }
        } else {
            // An empty list hides all three views, so the start button is offered only after
            // something is found.
            activity.startButton.setVisibility(View.INVISIBLE);
            activity.tipText.setVisibility(View.INVISIBLE);
            activity.hintText.setVisibility(View.INVISIBLE);
        }
    }
}
