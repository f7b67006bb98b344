/*
 * Result callback for an NB binding request whose only effect is closing the fragment's progress
 * dialog when the request starts. Failure does nothing, and success only casts the result object
 * to ApiError.
 */
package com.bravitor.c01.pairing;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class NbBindFailCallback extends ResultCallback{
    final GatewayBindFragment fragment;

    NbBindFailCallback(GatewayBindFragment gatewaybindfragment, BaseFragment basefragment) {
        super(basefragment);
        fragment = gatewaybindfragment;
    }

    @Override
    public void onFailure(ApiError apierror1) {

    }

    @Override
    public void onStart() {
        fragment.dismissProgressDialog();
    }


    @Override
    public void onSuccess(Object obj) {
        onSuccessResult((ApiError) obj);
    }

    public void onSuccessResult(ApiError apierror) {
    }
}
