/*
 * Finishes a WeChat login after binding. The fetched user is saved to the session and the local
 * database and bound for push, and the area code held in phoneView is saved. The callback then
 * uploads the language, opens MainActivity, posts a FinishLoginEvent and closes the binding
 * screen. Failures show the server message.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.aliyunpush.AccountBindUtils;
import com.bravitor.c01.event.FinishLoginEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.httpresult.LoginResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class WeChatLoginCallback extends ResultCallback<LoginResult> {
    final WeChatBindingActivity activity;

    WeChatLoginCallback(WeChatBindingActivity activity, BaseActivity baseActivity) {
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
        // phoneView holds the area code on the binding screen, so that is what gets saved here.
        UserSession.saveAreaCode(activity.phoneView.getText().toString());
        activity.updateLanguage();
        activity.openActivity(MainActivity.class);
        // The event is posted on the default EventBus for other subscribers to react to the
        // finished login, because finish only closes this screen.
        EventBus.getDefault().post(new FinishLoginEvent());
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
