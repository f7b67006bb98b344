/*
 * Runnable that shows a one-button alert on LoginActivity with the WeChat login title and message.
 * It skips the dialog when the activity is finishing, so no window is shown on a screen being
 * closed.
 */
package com.bravitor.c01.ui.activity.login;

import androidx.appcompat.app.AlertDialog;

import com.bravitor.c01.R;

class ShowDialogTask implements Runnable {
    final LoginActivity activity;

    ShowDialogTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.login_wx_title);
            builder.setMessage(R.string.login_wx_content);
            // With a null listener the button only dismisses the dialog.
            builder.setPositiveButton(R.string.dialog_ok, null);
            builder.show();
        }
    }
}
