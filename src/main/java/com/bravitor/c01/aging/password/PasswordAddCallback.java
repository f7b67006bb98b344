/*
 * Callback for an API call returning ApiError, bound to an AgingPasswordFragment2 and a host
 * fragment; its start, finish and success hooks are empty, so any handling comes from
 * ResultCallback.
 */
package com.bravitor.c01.aging.password;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class PasswordAddCallback extends ResultCallback<ApiError> {

    final AgingPasswordFragment2 fragment;

    PasswordAddCallback(AgingPasswordFragment2 fragment, BaseFragment host) {
        super(host);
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
