/*
 * Reports the result of the server signature step back to the lock with sendSaveKeyNegotiation: 1
 * on success and 0 on failure. onFinish also sends 0 and calls the owner's deleteLockInfo, in the
 * same order as onFailure.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.PostServicePublisKeySignResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class ServerSignCallback extends ResultCallback<PostServicePublisKeySignResult> {
    final ActiveLockActivity owner;

    ServerSignCallback(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        BleCommands.sendSaveKeyNegotiation(0);
        owner.deleteLockInfo();
    }

    @Override
    public void onSuccess(PostServicePublisKeySignResult data) {
        // Only the flag is sent to the lock; no field of the reply is read.
        BleCommands.sendSaveKeyNegotiation(1);
    }

    @Override
    public void onFailure(ApiError error) {
        // The lock is told 0 before the local lock info is deleted and before the error message is
        // shown.
        BleCommands.sendSaveKeyNegotiation(0);
        owner.deleteLockInfo();

        if (null != error) {
            owner.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
