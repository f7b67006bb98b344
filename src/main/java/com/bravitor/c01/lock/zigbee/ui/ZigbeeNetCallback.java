/*
 * Handles the result of the /zigbee/net request. Success posts message 92 to the fragment's
 * handler, which starts network entry over BLE. Failure shows a toast for the server error code,
 * then the failure screen.
 */
package com.bravitor.c01.lock.zigbee.ui;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class ZigbeeNetCallback extends ResultCallback {
    final ZigbeeBindFragment bindFragment;

    ZigbeeNetCallback(ZigbeeBindFragment zigbeeBindFragment, BaseFragment fragment) {
        super(fragment);
        this.bindFragment = zigbeeBindFragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Object data) {
        onSuccessData((ApiError) data);
    }

    public void onSuccessData(ApiError apiError) {
        //成功
        bindFragment.handler.sendEmptyMessage(92);
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (apiError != null) {
            int messageId = ErrorMessages.getMessage(apiError.getCode());
            bindFragment.showToastById(messageId);
        }
        // The failure screen is shown even when apiError is null, but only while the fragment is
        // attached.
        if (bindFragment.isAdded()) {
            bindFragment.showResult(false, "");
        }
    }
}
