/*
 * Click listener that calls requestCardSync on the aging-card screen, whichever view was tapped.
 */
package com.bravitor.c01.ui.activity.card;

import android.view.View;

class AgingCardEditClickListener implements View.OnClickListener {

    final AgingCardContentActivity activity;

    AgingCardEditClickListener(AgingCardContentActivity agingCardContentActivity) {
        this.activity = agingCardContentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.requestCardSync();
    }
}
