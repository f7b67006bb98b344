/*
 * Handles the reply to a WeChat login on LoginActivity and picks one of two paths by the returned
 * uid. A non-null uid means the account is already linked, so the token goes to fetchUserInfo.
 * Otherwise the whole WxLogin is passed as the "WECHAT_LOGIN" extra to WeChatBindingActivity,
 * which uses its openid to bind a phone. Failures show the server message.
 */
package com.bravitor.c01.ui.activity.login;

import android.os.Bundle;

import com.bravitor.c01.httpresult.GetWxLoginResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class WxLoginCallback extends ResultCallback<GetWxLoginResult> {
    final LoginActivity activity;

    WxLoginCallback(LoginActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(GetWxLoginResult result) {
        GetWxLoginResult.WxLogin wxLogin = result.getData();

        if (wxLogin.getUid() != null) {     //成功登录
            activity.fetchUserInfo(wxLogin.getToken());
        } else {                    //没有绑定手机号，需要绑定
            Bundle bundle = new Bundle();
            bundle.putSerializable("WECHAT_LOGIN", wxLogin);

            // The loading indicator is hidden before leaving for the binding screen, since no
            // further request is made from here on this path.
            activity.hideLoading();
            activity.openActivity(WeChatBindingActivity.class, bundle);
        }
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (apiError != null) {
            activity.showMessage(apiError.getMessage());
        }
    }

    @Override
    public void onStart() {

    }
}
