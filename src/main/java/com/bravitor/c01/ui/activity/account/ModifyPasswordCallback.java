/*
 * Receives the result of a change-login-password request for ModifyLoginPasswordActivity. Success
 * and failure both show the message that ErrorMessages looks up from the response code, but only
 * success also closes the screen.
 */
package com.bravitor.c01.ui.activity.account;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class ModifyPasswordCallback extends ResultCallback {

    final ModifyLoginPasswordActivity activity;

    ModifyPasswordCallback(ModifyLoginPasswordActivity passwordActivity, BaseActivity baseActivity) {
        super(baseActivity);
        activity = passwordActivity;
    }

    @Override
    public void onSuccess(Object t) {
        // The success payload must be an ApiError that carries a code; any other type throws
        // ClassCastException here.
        ApiError response = (ApiError) t;
        handleSuccess(response);
    }

    public void handleSuccess(ApiError response) {
        activity.showToast(ErrorMessages.getMessage(response.getCode()));
        activity.finish();
    }

    @Override
    public void onFailure(ApiError response) {
        if (response != null) {
            activity.showToast(ErrorMessages.getMessage(response.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.submitButton.setEnabled(true);
        activity.dismissProgressDialog();
    }
}
