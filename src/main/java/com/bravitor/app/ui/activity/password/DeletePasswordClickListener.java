package com.bravitor.app.ui.activity.password;

import android.view.View;

import com.bravitor.c01.greendao.Password;

/**
 * Each instance carries one password. A click only asks for confirmation.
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
        activity.showDeleteConfirm(password);
    }
}
