/*
 * Reacts to the result of a voice deletion request made from TimesVoiceContentActivity. On success
 * it deletes the voice's audio files and database record, shows a success toast, posts
 * RefreshVoiceListEvent on the default EventBus and finishes the activity. On failure it shows the
 * message mapped from the error code, and a null error shows nothing. onStart only dismisses the
 * loading dialog.
 */
package com.bravitor.c01.ui.activity.voice;

import com.bravitor.c01.R;
import com.bravitor.c01.audio.AudioFileHelper;
import com.bravitor.c01.event.RefreshVoiceListEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class TimesVoiceDeleteCallback extends ResultCallback {

    final TimesVoiceContentActivity activity;
    final VoiceInfo voiceInfo;

    TimesVoiceDeleteCallback(TimesVoiceContentActivity activity, BaseActivity context,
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
        // Audio files are found by the activity's lock and this voice's name, and they are removed
        // before the database entry.
        AudioFileHelper.deleteAllFiles(activity.lock, voiceInfo.getVoice_name());
        DBHelper.getInstance().deleteVoiceInfo(voiceInfo);
        activity.showToastById(R.string.voice_list_delete_success);
        EventBus.getDefault().post(new RefreshVoiceListEvent());
        activity.finish();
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
