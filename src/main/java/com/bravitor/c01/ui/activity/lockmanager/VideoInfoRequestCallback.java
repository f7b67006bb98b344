/*
 * HTTP callback for the video info request that drives the screen's syncing flag. Success sets the
 * flag to true, failure shows an error toast and clears it, and onFinish clears it and disconnects
 * an attached device.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class VideoInfoRequestCallback extends ResultCallback {

    final YJVideoInfoActivity activity;

    VideoInfoRequestCallback(YJVideoInfoActivity activity, BaseActivity from) {super(from);this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        ApiError error = (ApiError) result;
        showProgress(error);
    }

    public void showProgress(ApiError error) {
        YJVideoInfoActivity.setSyncing(activity, true);
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
        // Syncing is cleared even when error is null, so a failure without details still ends the
        // syncing state.
        YJVideoInfoActivity.setSyncing(activity, false);
    }

    @Override
    public void onFinish() {
        // Syncing is cleared whatever the outcome. After that, the device is disconnected if one
        // is attached.
        YJVideoInfoActivity.setSyncing(activity, false);

        if (activity.device != null) {
            activity.device.disconnectByUser();
        }
    }

    /**
     * Overridden empty, so the base onStart is not called.
     */
    @Override
    public void onStart() {
    }
}
