/*
 * Posted to the UI thread by VideoUploadCallback, this shows the upload percentage captured at
 * construction as both progress values.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.R;

class ProgressToastTask implements Runnable {
    final VideoUploadCallback callback;
    final int progress;

    ProgressToastTask(VideoUploadCallback callback, int num) {
        this.callback = callback;
        this.progress = num;
    }

    @Override
    public void run() {
        OtaUpdateFragment fragment = callback.fragment;

        fragment.showProgress(fragment.getResources().getString(R.string.video_upload_notice)
                , progress, progress);
    }
}
