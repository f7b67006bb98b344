/*
 * Handles confirmation of a dialog raised from FingerprintVerificationActivity's click listener.
 * When gesture lock is enabled, it dismisses the dialog and moves to gesture verification;
 * otherwise it goes to the login screen. In both cases startActivityAndFinish replaces the
 * fingerprint screen.
 */
package com.bravitor.c01.ui.activity.account;

import com.bravitor.c01.customview.dialog.ConfirmDialog;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.login.LoginActivity;

class VerifyDialogCallback implements ConfirmDialog.ConfirmDialogListener {

    final FingerprintVerificationActivity.FingerprintClickListener outerCallback;
    final ConfirmDialog dialog;

    VerifyDialogCallback(FingerprintVerificationActivity.FingerprintClickListener outerCallback,
            ConfirmDialog d) {
        this.outerCallback = outerCallback;
        this.dialog = d;
    }

    @Override
    public void onConfirm() {
        if (UserSession.isGestureEnabled()) {
            dialog.dismiss();
            outerCallback.activity.startActivityAndFinish(GestureVerificationActivity.class);
        } else {
            outerCallback.activity.startActivityAndFinish(LoginActivity.class);
        }
    }

}
