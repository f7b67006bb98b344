/*
 * Receives the reply to the language upload that WeChatBindingActivity.updateLanguage sends, and
 * only logs it. A success logs the language code that was sent, and a failure logs the server
 * message when an error is present. Neither outcome changes the UI or the session state.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

class LanguageUpdateCallback extends ResultCallback {
    final WeChatBindingActivity activity;
    final String language;

    LanguageUpdateCallback(WeChatBindingActivity activity, BaseActivity baseActivity, String language) {
        super(baseActivity);
        this.activity = activity;
        this.language = language;
    }

    @Override
    public void onSuccess(Object o) {
        handleSuccess((ApiError) o);
    }

    public void handleSuccess(ApiError result) {
        Logger2.info("updateLanguageToCloud success " + language);
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (apiError != null) {
            Logger2.info("updateLanguageToCloud onFail " + apiError.getMessage());
        }
    }

    @Override
    public void onStart() {

    }
}
