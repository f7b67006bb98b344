/*
 * Handles each poll of the video upload progress. The reported number picks one of three outcomes,
 * each shown on the UI thread by a small Runnable that reads this callback's fragment. At -1 the
 * poll timer is cancelled and an error is shown, and below 100 the percentage is shown. At 100 or
 * more the timer is cancelled, pendingRetry is set and the device listener is told the upload
 * finished.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.httpresult.OtaVideoProgressResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.Logger2;

class VideoUploadCallback extends ResultCallback<OtaVideoProgressResult> {
    final OtaUpdateFragment fragment;

    VideoUploadCallback(OtaUpdateFragment fragment, BaseFragment view) {
        super(view);
        this.fragment = fragment;

    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onSuccess(OtaVideoProgressResult response) {
        if (null != response) {
            int progress = response.getData().getNum();
            Logger2.warn(
                    "Video upload : " + progress + " %");

            // For example, 45 shows 45 percent, -1 fails and 100 completes. Other negative values,
            // such as -5, fall into the progress branch.
            if (-1 == progress) {
                if (fragment.pollTimer != null) {
                    fragment.pollTimer.cancel();
                }
                fragment.getActivity().runOnUiThread(new ErrorToastTask(this));
            } else if (progress < 100) {

                fragment.getActivity().runOnUiThread(new ProgressToastTask(this, progress));
            } else {
                // 上传完成 发送刷新指令
                // Upload is complete Send refresh command
                if (fragment.pollTimer != null) {
                    fragment.pollTimer.cancel();
                }

                fragment.pendingRetry = true;
                fragment.deviceListener.onUploadComplete();

                fragment.getActivity().runOnUiThread(new CompleteToastTask(this));
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (null != error) {
            fragment.showToastById(ErrorMessages.getMessage(error.getCode()));
        }

    }
}
