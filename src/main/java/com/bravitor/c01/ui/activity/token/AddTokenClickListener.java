/*
 * Title-bar click handler for the token list: it empties the list adapter, then opens
 * AddTokenActivity with the activity's current lock, which may be null, under EXTRA_LOCK.
 */
package com.bravitor.c01.ui.activity.token;

import android.os.Bundle;
import android.view.View;

class AddTokenClickListener implements View.OnClickListener {

    final TokenManagerActivitySwipeAdapter activity;

    AddTokenClickListener(TokenManagerActivitySwipeAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.adapter != null) {
            activity.adapter.setItems(null);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(AddTokenActivity.class, bundle);
    }
}
