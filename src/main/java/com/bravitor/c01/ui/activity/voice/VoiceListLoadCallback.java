/*
 * Receives the voice list fetched for VoiceListActivity. A non-null result's list is passed to the
 * activity adapter's setItems, and a null result leaves the adapter untouched. On failure it shows
 * the message mapped from the error code, and a null error shows nothing. onStart calls the
 * activity's stopRefresh so the pull-to-refresh indicator ends.
 */
package com.bravitor.c01.ui.activity.voice;

import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.httpresult.GetVocieResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

class VoiceListLoadCallback extends ResultCallback<GetVocieResult> {

    final VoiceListActivity activity;

    VoiceListLoadCallback(VoiceListActivity activity, BaseActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(GetVocieResult data) {
        if (data != null) {
            ArrayList<VoiceInfo> voiceList = data.getData();
            activity.adapter.setItems(voiceList);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.stopRefresh();
    }
}
