/*
 * Result callback for the card manager screen whose only effect is emptying the activity's
 * pendingCards when the request starts; its success, finish and failure hooks do nothing.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class ClearSelectionCallback extends ResultCallback {
    final CardManagerActivity activity;

    ClearSelectionCallback(CardManagerActivity cardManagerActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = cardManagerActivity;
    }

    @Override
    public void onSuccess(Object data) {
        // The reply is cast to ApiError and passed to onSaveSuccess, which ignores it.
        onSaveSuccess((ApiError) data);
    }

    public void onSaveSuccess(ApiError data) {
    }

    @Override
    public void onStart() {
        if (this.activity.pendingCards.size() > 0) {
            this.activity.pendingCards.clear();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(ApiError error) {
    }
}
