/*
 * Handles the server's reply to a times-card save. On success it resets the remark field from the
 * card, updates the card in the local database, posts a CardChangedEvent on the default EventBus
 * and shows a success toast. A non-null failure is shown as the message mapped from its error
 * code.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.c01.R;
import com.bravitor.c01.event.CardChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class TimesCardUpdateCallback extends ResultCallback {
    final TimesCardContentActivity activity;

    TimesCardUpdateCallback(TimesCardContentActivity cardActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = cardActivity;
    }

    @Override
    public void onSuccess(Object data) {
        // The cast assumes every reply delivered through this raw callback is an ApiError.
        onSaveSuccess((ApiError) data);
    }

    public void onSaveSuccess(ApiError data) {
        this.activity.remarkEdit.setText(this.activity.card.getRemark());
        DBHelper.getInstance().updateCard(this.activity.card);
        EventBus.getDefault().post(new CardChangedEvent());
        this.activity.showToastById(R.string.c_200quot_request_success);
    }

    @Override
    public void onStart() {
        // The progress dialog closes when the request starts rather than when it finishes.
        this.activity.dismissProgressDialog();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            this.activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
