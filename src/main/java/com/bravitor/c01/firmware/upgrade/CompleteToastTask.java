/*
 * Posted to the UI thread by VideoUploadCallback once the upload reaches 100, this shows the
 * restall_notice text with zero progress.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.R;

class CompleteToastTask implements Runnable {
    final VideoUploadCallback callback;

    CompleteToastTask(VideoUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        OtaUpdateFragment fragment = callback.fragment;
        fragment.showProgress(fragment.getResources().getString(R.string.restall_notice), 0, 0);
    }
}
