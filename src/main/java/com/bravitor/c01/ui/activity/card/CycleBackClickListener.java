package com.bravitor.c01.ui.activity.card;

import android.view.View;

/**
 * Click listener that runs the cycle-card screen's checkAndAddCard on every click, using nothing
 * from the clicked view.
 */
class CycleBackClickListener implements View.OnClickListener {
    final CycleCardContentActivity activity;

    CycleBackClickListener(CycleCardContentActivity cycleCardContentActivity) {
        this.activity = cycleCardContentActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checkAndAddCard();
    }
}
