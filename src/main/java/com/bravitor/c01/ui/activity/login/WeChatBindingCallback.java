/*
 * Handles the reply to the phone-binding request. A non-null result supplies a token that goes to
 * WeChatBindingActivity.fetchUserInfo to continue the login. A failure shows the error message on
 * the activity, and onStart does nothing.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.httpresult.WxBindingResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class WeChatBindingCallback extends ResultCallback<WxBindingResult> {
    final WeChatBindingActivity activity;

    WeChatBindingCallback(WeChatBindingActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(WxBindingResult wxBindingResult) {
        if (wxBindingResult != null) {
            WxBindingResult.WxBinding wxBinding = wxBindingResult.getData();
            activity.fetchUserInfo(wxBinding.getToken());
        }
    }

    @Override
    public void onFailure(ApiError apiError) {
        activity.showMessage(apiError.getMessage());
    }

    @Override
    public void onStart() {

    }
}
