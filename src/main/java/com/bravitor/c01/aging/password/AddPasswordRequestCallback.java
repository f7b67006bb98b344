/*
 * Callback for the HTTP post that uploads a newly added password. Its start, finish and success
 * hooks are empty, so only ResultCallback's own behaviour runs after the upload.
 */
package com.bravitor.c01.aging.password;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class AddPasswordRequestCallback extends ResultCallback<ApiError> {

    final AgingPasswordFragment fragment;

    AddPasswordRequestCallback(AgingPasswordFragment fragment, BaseFragment baseFragment) {
        super(baseFragment);
        this.fragment = fragment;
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
