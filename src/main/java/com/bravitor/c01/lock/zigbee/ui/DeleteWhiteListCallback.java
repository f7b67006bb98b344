/*
 * Handles the reply to the white list deletion request sent by ZigbeeBindFragment.deleteWhiteList.
 * It closes the progress dialog when the request starts and ignores both success and failure
 * results.
 */
package com.bravitor.c01.lock.zigbee.ui;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class DeleteWhiteListCallback extends ResultCallback {
    final ZigbeeBindFragment bindFragment;

    DeleteWhiteListCallback(ZigbeeBindFragment zigbeeBindFragment, BaseFragment fragment) {
        super(fragment);
        this.bindFragment = zigbeeBindFragment;
    }

    @Override
    public void onStart() {
        bindFragment.dismissProgressDialog();
    }

    @Override
    public void onSuccess(Object data) {
        // The success payload is cast to ApiError before it is passed on.
        onSuccessData((ApiError) data);
    }

    public void onSuccessData(ApiError apiError) {
    }

    @Override
    public void onFailure(ApiError apiError) {
    }
}
