/*
 * Receives the outcome of the wrist list request and hands it to the swipe adapter. A non-null
 * result's list replaces the inner adapter's items, an error becomes a toast chosen by its code,
 * and the start callback ends the refresh state through completeRefresh.
 */
package com.bravitor.ui.activity.wrist;

import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.httpresult.GetWristResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

class WristListCallback extends ResultCallback<GetWristResult> {
    final WristManagerActivitySwipeAdapter adapter;

    WristListCallback(WristManagerActivitySwipeAdapter adapter, BaseActivity activity) {
        super(activity);
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(GetWristResult result) {
        if (result != null) {
            ArrayList<Wrist> wrists = result.getData();
            // Replaces all shown items with the returned list. A null result skips this line, so
            // the current items stay as they are.
            this.adapter.adapter.setItems(wrists);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            this.adapter.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        this.adapter.completeRefresh();
    }
}
