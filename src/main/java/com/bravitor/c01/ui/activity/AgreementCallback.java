/*
 * Handles the agreement request for MainActivity. On success it copies the two agreement texts
 * into MainActivity's fields and schedules message 10 on its handler. On failure it shows the
 * error text mapped from the error code.
 */
package com.bravitor.c01.ui.activity;

import com.bravitor.c01.httpresult.AgreeUpdate;
import com.bravitor.c01.httpresult.GetAgreeResault;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class AgreementCallback extends ResultCallback<GetAgreeResault> {
    final MainActivity mainActivity;
    AgreeUpdate agreeUpdate = null;

    AgreementCallback(MainActivity mainActivity, BaseActivity activity) {
        super(activity);
        this.mainActivity = mainActivity;
    }

    /**
     * Left empty, so no work is done here when the request starts.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(GetAgreeResault result) {
        if (result != null) {
            agreeUpdate = result.getData();
            // Both fields are set before message 10 is queued, so whatever handles that message
            // can read them.
            mainActivity.primaryAgreement = agreeUpdate.getP_data();
            mainActivity.secondaryAgreement = agreeUpdate.getS_data();
            // Message 10 is sent after 300 ms, not at once.
            mainActivity.handler.sendEmptyMessageDelayed(10, 300);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error is ignored and shows nothing.
        if (error != null) {
            mainActivity.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
