/*
 * Logs the outcome of the language update request from SetLanguageActivity. On success it logs the
 * code that was sent, and on failure it logs the server message if a response exists. onStart does
 * nothing, so the user sees no feedback either way.
 */
package com.bravitor.c01.ui.activity.account;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

class UpdateLanguageCallback extends ResultCallback {

    final SetLanguageActivity setLanguageActivity;
    final String language;

    UpdateLanguageCallback(SetLanguageActivity setLanguageActivity, BaseActivity activity, String l) {
        super(activity);
        this.setLanguageActivity = setLanguageActivity;
        this.language = l;
    }

    @Override
    public void onSuccess(Object t) {
        ApiError response = (ApiError) t;
        handleSuccess(response);
    }

    public void handleSuccess(ApiError response) {
        Logger2.info("updateLanguageToCloud success " + language);
    }

    @Override
    public void onFailure(ApiError response) {
        // A null failure response is ignored without logging.
        if (response != null) {
            Logger2.info("updateLanguageToCloud onFail " + response.getMessage());
        }
    }

    @Override
    public void onStart() {
    }
}
