/*
 * Handles the server's reply to the request to sign the service public key. It tells the lock the
 * outcome over BLE by sending the save-key-negotiation command: 1 on success, 0 on failure.
 * onFinish also sends 0 and, while the activity's deleteOnFail flag is set, deletes the stored
 * user info.
 */
package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.PostServicePublisKeySignResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

class PublicKeySignCallback extends ResultCallback<PostServicePublisKeySignResult> {



    final AddLockActivity activity;
    PublicKeySignCallback(AddLockActivity activity,BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();

        // Sent every time onFinish runs, regardless of how the request ended.
        BleCommands.sendSaveKeyNegotiation(0);

        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkTimeouthttpPostServicePublisKeySign");
        }
    }

    @Override
    public void onSuccess(PostServicePublisKeySignResult result) {
        BleCommands.sendSaveKeyNegotiation(1);
    }

    @Override
    public void onFailure(ApiError error) {
        BleCommands.sendSaveKeyNegotiation(0);
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkFailhttpPostServicePublisKeySign");
        }
        // This override does not call super.onFailure. The toast built from the error code is the
        // only user-facing message here, and it is skipped when error is null.
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

}
