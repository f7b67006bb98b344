package com.bravitor.c01.ui.activity.card;

import android.os.Bundle;
import android.view.View;

class AddCardClickListener implements View.OnClickListener {
    final CardManagerActivity activity;

    AddCardClickListener(CardManagerActivity cardManagerActivity) {
        this.activity = cardManagerActivity;
    }

    @Override
    public void onClick(View v) {
        // The adapter may still be null here, so it is checked before its open rows are closed.
        if (this.activity.adapter != null) {
            this.activity.adapter.closeAllExcept(null);
        }
        Bundle bd = new Bundle();
        // The current lock is passed on so the add screen works with the same lock.
        bd.putSerializable("EXTRA_LOCK", this.activity.lock);
        this.activity.openActivity(AddCardActivity.class, bd);
    }
}
