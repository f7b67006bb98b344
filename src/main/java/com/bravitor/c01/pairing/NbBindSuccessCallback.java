/*
 * Handles the server reply to an NB binding request made from GatewayBindFragment. On failure it
 * shows the mapped error text when an error object is given. If the fragment is still attached, it
 * also stops the Bluetooth timer and shows a failed result. On success it queues message 92 on the
 * fragment's handler3 to continue the flow.
 */
package com.bravitor.c01.pairing;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class NbBindSuccessCallback extends ResultCallback {
    final GatewayBindFragment fragment;

    NbBindSuccessCallback(GatewayBindFragment gatewaybindfragment, BaseFragment basefragment) {
        super(basefragment);
        fragment = gatewaybindfragment;
    }

    @Override
    public void onFailure(ApiError api_error) {
        if (api_error != null) {
            fragment.showToastById(ErrorMessages.getMessage(api_error.getCode()));
        }
        // The timer and result view are touched only while attached, but the toast is attempted
        // regardless.
        if (fragment.isAdded()) {
            fragment.callback.cancelTimer();
            fragment.showResult(false, "");
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Object obj) {
        this.onSuccessResult((ApiError) obj);
    }

    public void onSuccessResult(ApiError api_error) {
        // The next step runs through the handler's queue rather than inside this callback.
        fragment.handler3.sendEmptyMessage(92);
    }
}
