/*
 * Click handler that opens the password manager for the lock being added and then closes the
 * add-lock screen, so back navigation skips that screen.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.os.Bundle;
import android.view.View;

import com.bravitor.app.ui.activity.password.PasswordManagerActivity;

class PasswordManagerClickListener implements View.OnClickListener {


    final AddLockActivity activity;
    PasswordManagerClickListener(AddLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(PasswordManagerActivity.class, bundle);
        activity.finish();
    }

}
