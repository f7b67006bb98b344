/*
 * Handles the reply to a phone-number login from LoginActivity. A non-null user is saved to the
 * session together with the phone number passed in at construction and the selected area code. The
 * callback then uploads the language, opens MainActivity, stores the user in the local database,
 * binds push and closes the login screen. Failures toast the message mapped from the error code.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.R;
import com.bravitor.c01.aliyunpush.AccountBindUtils;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.httpresult.LoginResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.base.BaseActivity;

class LoginCallback extends ResultCallback<LoginResult> {
    final LoginActivity activity;
    /**
     * The phone as the user typed it; it is saved instead of any phone field inside the returned
     * user.
     */
    final String phone;

    LoginCallback(LoginActivity activity, BaseActivity baseActivity, String phone) {
        super(baseActivity);
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onSuccess(LoginResult result) {
        // A null result or a null user ends quietly: nothing is saved and the login screen stays
        // open.
        if (result != null) {
            User user = result.getData();
            if (user != null) {
                UserSession.saveUser(user);
                UserSession.saveCellphone(phone);
                UserSession.saveAreaCode(activity.areaCodeView.getText().toString());
                activity.updateLanguage();
                activity.openActivity(MainActivity.class);
                DBHelper.getInstance().insertUser(user);
                AccountBindUtils.bindAliPush(user);
                activity.finish();
            }
        }
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (apiError != null) {
            activity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.loginButton.setEnabled(true);
        activity.loginButton.setText(R.string.login);
    }
}
