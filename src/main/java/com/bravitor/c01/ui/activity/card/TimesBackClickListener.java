/*
 * Click listener that runs the times-card screen's checkAndAddCard on every click, using nothing
 * from the clicked view.
 */
package com.bravitor.c01.ui.activity.card;

import android.view.View;

class TimesBackClickListener implements View.OnClickListener {
    final TimesCardContentActivity activity;

    TimesBackClickListener(TimesCardContentActivity timesCardContentActivity) {
        this.activity = timesCardContentActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checkAndAddCard();
    }
}
