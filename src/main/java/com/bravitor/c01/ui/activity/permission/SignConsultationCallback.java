/*
 * Handles the server's reply to the sign consultation. When the reply has data, it passes the
 * device public sign b to the lock with sendKeyNegotiation; a reply without data sends nothing.
 * onFinish and onFailure both call the owner's deleteLockInfo.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.PostAuthenticationSuccessResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class SignConsultationCallback extends ResultCallback<PostAuthenticationSuccessResult> {
    final ActiveLockActivity owner;

    SignConsultationCallback(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        owner.deleteLockInfo();
    }

    @Override
    public void onSuccess(PostAuthenticationSuccessResult data) {
        PostAuthenticationSuccessResult.Sign result = data.getData();
        if (result != null){
            String publicKeyB = result.getDevice_public_sign_b();
            BleCommands.sendKeyNegotiation(publicKeyB);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        // deleteLockInfo runs before the base failure handling. Unlike the other callbacks here,
        // no message is shown directly.
        owner.deleteLockInfo();
        super.onFailure(error);
    }
}
