package com.bravitor.app.ui.activity.password;

import android.view.View;

import com.bravitor.c01.greendao.Password;

/**
 * Confirm button of the delete dialog. Each instance carries one password, which a click deletes
 * from the lock.
 */
class DeletePasswordClickListener implements View.OnClickListener {
    final PasswordManagerActivity activity;
    final Password password;

    DeletePasswordClickListener(PasswordManagerActivity activity, Password password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onClick(View view) {
        activity.requestDeletePassword(password);
    }
}
