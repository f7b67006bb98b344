/*
 * Handles the server reply to deleting one voice entry matched by FetchVoicesCallback. On success,
 * the voice's audio files for the lock and its database row are removed; failures are ignored.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.audio.AudioFileHelper;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class DeleteVoiceCallback extends ResultCallback<ApiError> {

    /**
     * Gives access to the content screen through its activity field, which is used for the loading
     * dialog and the lock.
     */
    private final FetchVoicesCallback manager;
    private final VoiceInfo info;

    DeleteVoiceCallback(FetchVoicesCallback manager, BaseActivity activity, VoiceInfo info) {
        super(activity);
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void onStart() {
        manager.activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(ApiError result) {
        AudioFileHelper.deleteAllFiles(manager.activity.lock, info.getVoice_name());
        DBHelper.getInstance().deleteVoiceInfo(info);
    }

    @Override
    public void onFailure(ApiError error) {

    }
}
