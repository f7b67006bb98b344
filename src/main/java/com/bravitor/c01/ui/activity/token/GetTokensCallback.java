/*
 * Receives the reply to the temporary-password list request started by the token list activity. A
 * successful non-null result replaces the adapter's items with the returned tokens. A failure
 * toasts the text mapped from the error code. A null result or null error leaves the screen
 * unchanged.
 */
package com.bravitor.c01.ui.activity.token;

import com.bravitor.c01.greendao.Token;
import com.bravitor.c01.httpresult.GetTokensResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

class GetTokensCallback extends ResultCallback<GetTokensResult> {

    final TokenManagerActivitySwipeAdapter tokenActivity;

    GetTokensCallback(TokenManagerActivitySwipeAdapter tokenActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.tokenActivity = tokenActivity;
    }

    @Override
    public void onSuccess(GetTokensResult tokensResult) {
        super.onSuccess(tokensResult);
        if (tokensResult != null) {
            ArrayList<Token> tokens = tokensResult.getData();
            tokenActivity.adapter.setItems(tokens);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        super.onFailure(error);
        if (error != null) {
            tokenActivity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        // Called from onStart, so the list's refresh is completed here rather than in onSuccess or
        // onFailure.
        this.tokenActivity.completeRefresh();
    }
}
