/*
 * Handles the reply to a password reset from ForgetPasswordActivity. A success saves the selected
 * area code, returns result code 101 to the caller and closes the screen. A failure toasts the
 * message mapped from the error code. onStart restores the submit button's enabled state and
 * label.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.R;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

class ForgetPasswordResetCallback extends ResultCallback {
    final ForgetPasswordActivity activity;

    ForgetPasswordResetCallback(ForgetPasswordActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The raw success payload is treated as an ApiError. When it is present, its code becomes
        // a toast before the screen closes; a null payload still closes the screen.
        handleSuccess((ApiError) result);
    }

    public void handleSuccess(ApiError result) {
        if (result != null) {
            activity.showToast(ErrorMessages.getMessage(result.getCode()));
        }
        UserSession.saveAreaCode(activity.areaCodeView.getText().toString());
        activity.setResult(101);
        activity.finish();
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (apiError != null) {
            activity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.submitButton.setEnabled(true);
        activity.submitButton.setText(R.string.forget_password_ok);
    }
}
