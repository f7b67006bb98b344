/*
 * Receives an HTTP result for the adding screen; its start, success and finish hooks are all
 * empty, so any reply handling rests with the base ResultCallback.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class AddingCardRequestCallback extends ResultCallback<ApiError> {

    final AddingCardActivity addingActivity;

    AddingCardRequestCallback(AddingCardActivity addingActivity, BaseActivity activity) {
        super(activity);
        this.addingActivity = addingActivity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(ApiError error) {

    }

    @Override
    public void onFinish() {

    }
}
