/*
 * Handles the server reply to an add-token request made from AddTokenActivity. On success it
 * stores the returned password on the Token it was built with and posts an AddTokenEvent so
 * listeners can reload. It then opens TokenContentActivity with that token and closes the add
 * screen. On failure it toasts the message mapped from the error code.
 */
package com.bravitor.c01.ui.activity.token;

import android.os.Bundle;

import com.bravitor.c01.event.AddTokenEvent;
import com.bravitor.c01.greendao.Token;
import com.bravitor.c01.httpresult.AddTokenResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class AddTokenCallback extends ResultCallback<AddTokenResult> {

    /**
     * The token being added; it gets the server's password and is then passed on under
     * EXTRA_TOKEN.
     */
    final Token token;
    final AddTokenActivity addTokenActivity;

    AddTokenCallback(AddTokenActivity addTokenActivity, BaseActivity baseActivity, Token token) {
        super(baseActivity);
        this.addTokenActivity = addTokenActivity;
        this.token = token;
    }

    @Override
    public void onSuccess(AddTokenResult addTokenResult) {
        super.onSuccess(addTokenResult);
        if (addTokenResult != null) {
            AddTokenResult.TokenResult tokenResult = addTokenResult.getData();
            token.setPassword(tokenResult.getPassword());
            EventBus.getDefault().post(new AddTokenEvent());
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_TOKEN", token);
            addTokenActivity.openActivity(TokenContentActivity.class, bundle);
            // Finishing right after openActivity removes the add screen from the back stack, so
            // back from the content screen does not return here.
            addTokenActivity.finish();
        }
    }

    @Override
    public void onFailure(ApiError error) {
        super.onFailure(error);
        if (error != null) {
            addTokenActivity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        this.addTokenActivity.dismissProgressDialog();
    }
}
