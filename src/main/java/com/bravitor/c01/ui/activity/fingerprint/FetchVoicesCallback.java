/*
 * Receives the voice list after a fingerprint is deleted on the server. For each voice whose
 * finger_id equals that fingerprint's, it posts a delete request whose reply goes to
 * DeleteVoiceCallback. A null result posts nothing, and a failure shows the server's error
 * message.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.httpresult.GetVocieResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

class FetchVoicesCallback extends ResultCallback<GetVocieResult> {

    /**
     * Package-visible so that DeleteVoiceCallback can reach the screen and its lock.
     */
    final FingerprintContentActivity activity;
    private final Fingerprint fingerprint;

    FetchVoicesCallback(FingerprintContentActivity activity, BaseActivity baseActivity,
                        Fingerprint fingerprint) {
        super(baseActivity);
        this.activity = activity;
        this.fingerprint = fingerprint;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(GetVocieResult result) {
        if (result != null) {
            ArrayList<VoiceInfo> list = result.getData();
            for (int i = 0; i < list.size(); i++) {
                VoiceInfo fromJudge = list.get(i);
                // Every matching voice gets its own request; two voices with this finger_id give
                // two delete posts, and no match gives none.
                if (fingerprint.getFinger_id() == fromJudge.getFinger_id()) {
                    // The voice's server id is appended to the path, so id 12 gives
                    // "/app/voice/delete/12". It is sent with the session token and an empty body.
                    String path = "/app/voice/delete/" + fromJudge.getId();
                    HttpClient.post(path, UserSession.getToken(), "", new DeleteVoiceCallback(this, activity, fromJudge));
                }
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
