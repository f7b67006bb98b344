/*
 * Reacts to the result of deleting one voice from VoiceListActivity. On success it deletes that
 * voice's audio files (found by the activity's lock and the voice name) and its database record,
 * shows a success toast and calls refreshList, and the list screen stays open. On failure it shows
 * the message mapped from the error code, and a null error shows nothing. onStart only dismisses
 * the loading dialog.
 */
package com.bravitor.c01.ui.activity.voice;

import com.bravitor.c01.R;
import com.bravitor.c01.audio.AudioFileHelper;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class VoiceListDeleteCallback extends ResultCallback {

    final VoiceListActivity activity;
    final VoiceInfo voiceInfo;

    VoiceListDeleteCallback(VoiceListActivity activity, BaseActivity context,
                            VoiceInfo voiceInfo) {
        super(context);
        this.activity = activity;
        this.voiceInfo = voiceInfo;
    }

    @Override
    public void onSuccess(Object data) {
        onDeleted((ApiError) data);
    }

    public void onDeleted(ApiError result) {
        AudioFileHelper.deleteAllFiles(activity.lock, voiceInfo.getVoice_name());
        DBHelper.getInstance().deleteVoiceInfo(voiceInfo);
        activity.showToastById(R.string.voice_list_delete_success);
        activity.refreshList();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.dismissLoadingDialog();
    }
}
