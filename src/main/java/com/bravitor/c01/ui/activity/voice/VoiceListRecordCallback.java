/*
 * On a successful reply, opens RecordVoiceActivity with a bundle holding the activity's lock under
 * EXTRA_LOCK and a VOICE_TYPE value derived from the voiceType fixed at construction. On failure
 * it shows the message mapped from a non-null error's code. onStart dismisses the activity's
 * progress dialog.
 */
package com.bravitor.c01.ui.activity.voice;

import android.os.Bundle;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class VoiceListRecordCallback extends ResultCallback {

    final VoiceListActivity activity;
    final int voiceType;

    VoiceListRecordCallback(VoiceListActivity activity, BaseActivity context, int voiceType) {
        super(context);
        this.activity = activity;
        this.voiceType = voiceType;
    }

    @Override
    public void onSuccess(Object data) {
        onRecordSelected((ApiError) data);
    }

    public void onRecordSelected(ApiError result) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        // voiceType maps to VOICE_TYPE as 0→1, 1→4, 2→2 and 3→3, so voiceType 1 opens the recorder
        // with VOICE_TYPE 4. Any other value opens nothing and the bundle goes unused.
        switch (voiceType) {
            case 0:
                bundle.putInt("VOICE_TYPE", 1);
                activity.openActivity(RecordVoiceActivity.class, bundle);
                break;
            case 1:
                bundle.putInt("VOICE_TYPE", 4);
                activity.openActivity(RecordVoiceActivity.class, bundle);
                break;
            case 2:
                bundle.putInt("VOICE_TYPE", 2);
                activity.openActivity(RecordVoiceActivity.class, bundle);
                break;
            case 3:
                bundle.putInt("VOICE_TYPE", 3);
                activity.openActivity(RecordVoiceActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.dismissProgressDialog();
    }
}
