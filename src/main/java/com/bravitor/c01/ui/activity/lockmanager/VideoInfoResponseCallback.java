/*
 * Takes the video info HTTP result for the lock manager screen. When both uid and pwd are present,
 * it stores them on the activity's lock and sends message 501; otherwise it sends message 500.
 * Errors show a toast built from the error code.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import com.bravitor.c01.httpresult.GetVideoInfoResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class VideoInfoResponseCallback extends ResultCallback<GetVideoInfoResult> {
    final LockManagerActivity activity;

    VideoInfoResponseCallback(LockManagerActivity activity, BaseActivity from) {
        super(from);
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(GetVideoInfoResult result) {
        // A null result sends neither message.
        if (result != null) {
            GetVideoInfoResult.VideoInfo info = result.getData();
            // Both values must be non-null; if one is missing, neither is stored, so this call
            // never leaves a uid on the lock without its pwd.
            if (info.getUid() != null && info.getPwd() != null) {
                activity.lock.setVideo_uid(info.getUid());
                activity.lock.setVideo_pwd(info.getPwd());
                activity.handler.sendEmptyMessage(501);
            } else {
                activity.handler.sendEmptyMessage(500);
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error shows no toast.
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

}
