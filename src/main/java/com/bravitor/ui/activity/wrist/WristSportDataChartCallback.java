/*
 * Builds step chart entries from a wrist sport data response and passes them to the activity's
 * chart. Errors show the message for their code, and the start callback dismisses the progress
 * dialog.
 */
package com.bravitor.ui.activity.wrist;

import com.github.mikephil.charting.data.Entry;
import com.bravitor.c01.httpresult.GetWristSportDataResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

class WristSportDataChartCallback extends ResultCallback<GetWristSportDataResult> {
    final WristSportDataActivity sportDataActivity;

    WristSportDataChartCallback(WristSportDataActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.sportDataActivity = activity;
    }

    @Override
    public void onSuccess(GetWristSportDataResult result) {
        if (result != null) {
            ArrayList<GetWristSportDataResult.SportData> data = result.getData();
            ArrayList entries = new ArrayList<Entry>();
            // getData() must return a non-null list here. An empty list passes an empty entry list
            // on to showChart.
            int size = data.size();
            for (int i = 0; i < size; i++) {
                GetWristSportDataResult.SportData sportData = data.get(i);
                String time = sportData.getTime();
                // The x value reverses list order, so the first item is drawn at the right. With 3
                // items, index 0 gets x 2 and index 2 gets x 0. The time string is kept as the
                // entry's data.
                Entry entry = new Entry((size - 1 - i), sportData.getStep(), time);
                entries.add(entry);
            }
            this.sportDataActivity.showChart(entries, 360);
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
