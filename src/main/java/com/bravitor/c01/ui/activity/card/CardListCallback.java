/*
 * Finishes a card-list sync between the card manager screen and the server. onSuccess merges the
 * server's cards into the list given at construction. onStart then replaces the stored cards for
 * this user and lock with that list, uploads it, reloads the activity's cards into the adapter and
 * clears the activity's card list. The merged cards reach the database only if onSuccess runs
 * before onStart.
 */
package com.bravitor.c01.ui.activity.card;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.httpresult.GetCardResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.RecordMerger;

import java.util.ArrayList;

class CardListCallback extends ResultCallback<GetCardResult> {
    final CardManagerActivity activity;
    final ArrayList list;

    CardListCallback(CardManagerActivity cardManagerActivity, BaseActivity baseActivity, ArrayList arrayList) {
        super(baseActivity);
        this.activity = cardManagerActivity;
        this.list = arrayList;
    }

    @Override
    public void onSuccess(GetCardResult data) {
        // A null reply skips the merge, so the list stays as it was passed in.
        if (data != null) {
            RecordMerger.mergeCards(this.list, data.getData());
        }
    }

    @Override
    public void onStart() {
        this.activity.dismissLoadingDialog();
        this.activity.showToastById(R.string.synchronous_success);
        // Deleting this user's and lock's cards first keeps the insert from adding to the old
        // rows.
        DBHelper.getInstance().deleteCards(UserSession.getUserId(), this.activity.lock.getSn());
        DBHelper.getInstance().insertCards(this.list);
        this.activity.uploadCards(this.list);
        this.activity.loadCards();
        // The adapter must already exist here; the add-card click path, by contrast, checks it for
        // null.
        this.activity.adapter.setItems(this.activity.cards);
        this.activity.cards.clear();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            this.activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
