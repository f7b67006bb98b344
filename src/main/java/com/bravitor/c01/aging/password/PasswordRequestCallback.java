/*
 * Serves as the HTTP result callback for a TimesPasswordFragment, overriding onStart, onFinish and
 * onSuccess with empty bodies, so any response handling comes only from ResultCallback itself.
 */
package com.bravitor.c01.aging.password;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class PasswordRequestCallback extends ResultCallback<ApiError> {
    final TimesPasswordFragment fragment;

    PasswordRequestCallback(TimesPasswordFragment passwordManageFragment, BaseFragment baseFragment) {
        super(baseFragment);
        this.fragment = passwordManageFragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(ApiError apiError) {
    }
}
