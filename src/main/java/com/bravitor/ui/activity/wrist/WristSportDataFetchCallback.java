/*
 * Receives wrist sport data from the server and hands the raw list to the activity's
 * convertToEntries. A null result is ignored, errors show the message for their code, and the
 * start callback dismisses the progress dialog.
 */
package com.bravitor.ui.activity.wrist;

import com.bravitor.c01.httpresult.GetWristSportDataResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

class WristSportDataFetchCallback extends ResultCallback<GetWristSportDataResult> {
    final WristSportDataActivity sportDataActivity;

    WristSportDataFetchCallback(WristSportDataActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.sportDataActivity = activity;
    }

    @Override
    public void onSuccess(GetWristSportDataResult result) {
        if (result != null) {
            ArrayList<GetWristSportDataResult.SportData> data = result.getData();
            this.sportDataActivity.convertToEntries(data);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            this.sportDataActivity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        this.sportDataActivity.dismissProgressDialog();
    }
}
