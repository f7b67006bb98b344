/*
 * Posted to the UI thread by VideoUploadCallback when the upload reports -1, this shows a failed
 * result with the upgrade_fail text.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.R;

class ErrorToastTask implements Runnable {
    final VideoUploadCallback callback;

    ErrorToastTask(VideoUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        //升级失败
        OtaUpdateFragment fragment = callback.fragment;
        fragment.showResult(false, fragment.getResources().getString(R.string.upgrade_fail));
    }
}
