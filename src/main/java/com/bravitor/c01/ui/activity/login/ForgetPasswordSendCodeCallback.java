/*
 * Handles the reply to the verification-code request on the forgot-password screen. A success with
 * a payload shows the "code sent" toast. A failure shows the mapped error message, stops the
 * resend countdown and re-enables the send button labelled Resend, so the user can ask again at
 * once.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.R;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class ForgetPasswordSendCodeCallback extends ResultCallback {
    final ForgetPasswordActivity activity;

    ForgetPasswordSendCodeCallback(ForgetPasswordActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        handleSuccess((ApiError) result);
    }

    public void handleSuccess(ApiError result) {
        if (result != null) {
            activity.showToastById(R.string.verification_code_has_been_sent);
        }
    }

    @Override
    public void onFailure(ApiError result) {
        if (result != null) {
            activity.showToast(ErrorMessages.getMessage(result.getCode()));
            // countDownTimer belongs to the activity and may be null, so it is checked before
            // cancelling; a null error leaves the countdown and button as they are.
            if (activity.countDownTimer != null) {
                activity.countDownTimer.cancel();
            }
            activity.sendCodeButton.setEnabled(true);
            activity.sendCodeButton.setText(R.string.resend);
        }
    }
}
