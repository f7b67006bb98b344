/*
 * Handles the server's reply to reporting a recorded voice. On success it deletes the local voice
 * files, posts RefreshVoiceListEvent, leaves transfer mode and finishes the activity. On failure
 * with an error it shows the mapped message and resets the progress bar and mode. onStart
 * dismisses the progress dialog and resets the same two values.
 */
package com.bravitor.c01.voice.bind;

import android.app.Activity;

import com.bravitor.c01.event.RefreshVoiceListEvent;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * 上报声音的回调
 */
class ReportVoiceCallback extends ResultCallback {
        final VoiceRecordFragment outerFragment;//持有外部类对象的引用
        ReportVoiceCallback(VoiceRecordFragment outerFragment, BaseFragment fragment) {
            super(fragment);
            this.outerFragment = outerFragment;
        }

        @Override
        public void onSuccess(Object data) {
            // The success payload is cast to ApiError without a type check.
            onReportSucceeded((ApiError) data);
        }

        public void onReportSucceeded(final ApiError data) {
            // The files are found by the name held in the fragment's VoiceInfo.
            outerFragment.deleteVoiceFiles(outerFragment.voiceInfo.getVoice_name());
            EventBus.getDefault().post(new RefreshVoiceListEvent());
            Logger2.info("Reporting the voice file to the server");
            outerFragment.mode = false;
            Activity activity = outerFragment.getActivity();
            // finish is skipped when the fragment is no longer attached to an activity.
            if (activity != null)
                activity.finish();
        }

        @Override
        public void onFailure(final ApiError data) {
            // With a null error nothing is reset, so mode and the progress bar keep their
            // values.
            if (data != null) {
                outerFragment.showToast(ErrorMessages.getMessage(data.getCode()));
                // 重置发送OTA进度条
                outerFragment.progressDialog.setProgress(0);
                // 设置非传输模式
                outerFragment.mode = false;
            }
        }

        @Override
        public void onStart() {
            outerFragment.dismissProgressDialog();
            // 设置非传输模式
            outerFragment.mode = false;
            // 重置发送OTA进度条
            outerFragment.progressDialog.setProgress(0);
        }
    };
