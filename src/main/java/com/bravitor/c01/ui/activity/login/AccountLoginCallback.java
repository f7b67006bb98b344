/*
 * Handles the server reply to an account login started from LoginActivity. On success it saves the
 * returned user to the session store and the local database and binds push for that user. It then
 * records the chosen area code, uploads the app language, and replaces the login screen with
 * MainActivity. Failures show the server message, and onStart does nothing.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.aliyunpush.AccountBindUtils;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.httpresult.LoginResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.base.BaseActivity;

class AccountLoginCallback extends ResultCallback<LoginResult> {
    final LoginActivity activity;

    AccountLoginCallback(LoginActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult result) {
        User user = result.getData();
        UserSession.saveUser(user);
        UserSession.saveCellphone(user.getCellphone());
        DBHelper.getInstance().insertUser(user);
        AccountBindUtils.bindAliPush(user);
        // The area code is read from the login screen's area view when the reply arrives, not when
        // the request was sent.
        UserSession.saveAreaCode(activity.areaCodeView.getText().toString());
        activity.updateLanguage();
        activity.openActivity(MainActivity.class);
        activity.finish();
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
