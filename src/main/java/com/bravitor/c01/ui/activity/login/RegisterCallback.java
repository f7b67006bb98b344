/*
 * Handles the reply to an account registration from RegisterActivity. A success payload shows the
 * success toast, saves the selected area code, returns result code 101 to the caller and closes
 * the screen. Failures toast the message mapped from the error code. onStart restores the register
 * button's enabled state and label.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.R;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

class RegisterCallback extends ResultCallback {
    final RegisterActivity activity;

    RegisterCallback(RegisterActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        handleSuccess((ApiError) o);
    }

    public void handleSuccess(ApiError result) {
        // A null success payload leaves the screen open with nothing saved, unlike the
        // password-reset reply, which closes the screen either way.
        if (result != null) {
            activity.showToastById(R.string.register_success);

            UserSession.saveAreaCode(activity.areaCodeView.getText().toString());
            activity.setResult(101);
            activity.finish();
        }
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (apiError != null) {
            activity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.registerButton.setEnabled(true);
        activity.registerButton.setText(R.string.create_an_account);
    }
}
