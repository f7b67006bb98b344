/*
 * Result callback whose only active step empties the activity's syncedPasswords list in onStart.
 * Success, failure and finish do nothing.
 */
package com.bravitor.app.ui.activity.password;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class ManagerClearCallback extends ResultCallback {
    final PasswordManagerActivity activity;

    ManagerClearCallback(PasswordManagerActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        onUpdateSuccess((ApiError) result);
    }

    @Override
    public void onStart() {
        // The size check only skips clear() on a list that is already empty; the list ends empty
        // either way.
        if (activity.syncedPasswords.size() > 0) {
            activity.syncedPasswords.clear();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(ApiError error) {
    }

    public void onUpdateSuccess(ApiError content) {
    }
}
