package com.bravitor.c01.ui.activity.account;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * On success or failure, shows the text mapped from the response code.
 */
class ModifyPasswordCallback extends ResultCallback {

    final ModifyLoginPasswordActivity activity2;

    ModifyPasswordCallback(ModifyLoginPasswordActivity ac2, BaseActivity arg0) {
        super(arg0);
        activity2 = ac2;
    }

    @Override
    public void onSuccess(Object t) {
        ApiError response = (ApiError) t;
        handleSuccess(response);
    }

    public void handleSuccess(ApiError response) {
        activity2.showToast(ErrorMessages.getMessage(response.getCode()));
        // The screen closes only on success. A null failure response shows nothing.
        activity2.finish();
    }

    @Override
    public void onFailure(ApiError response) {
        if (response != null) {
            activity2.showToast(ErrorMessages.getMessage(response.getCode()));
        }
    }

    /**
     * Re-enables the submit button and drops the progress dialog.
     */
    @Override
    public void onStart() {
        activity2.submitButton.setEnabled(true);
        activity2.dismissProgressDialog();
    }
}
