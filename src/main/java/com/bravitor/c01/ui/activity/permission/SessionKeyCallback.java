/*
 * Handles the server's session-key answer for ActiveLockActivity. A returned key is stored on that
 * activity's lock, then decoded from hex into the AES seed, and then a temporary session key is
 * sent over BLE.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.GetLtmkResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;

class SessionKeyCallback extends ResultCallback<GetLtmkResult> {

    final ActiveLockActivity lockActivity;

    SessionKeyCallback(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        lockActivity = activity;
    }

    @Override
    public void onSuccess(GetLtmkResult result) {
        GetLtmkResult.SessionKey session = result.getData();
        // When the data is null, the lock and the seed stay unchanged and nothing is sent.
        if (session != null) {
            String value = session.getSession_key();
            lockActivity.lock.setSession_key(value);
            // The seed is set before the send, so it already holds the server key when the BLE
            // command starts.
            AesUtils.setSeed(ByteUtils.hexToBytes(value));
            BleCommands.sendTempSessionKey();
        }
    }

    @Override
    public void onFailure(ApiError apiError) {
        // Failures get only the base class's handling.
        super.onFailure(apiError);
    }
}
