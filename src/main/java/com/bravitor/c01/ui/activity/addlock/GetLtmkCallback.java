/*
 * Handles the server reply that carries the temporary session key for a lock being added. The hex
 * key is stored on the activity's lock, decoded to bytes as the AES seed, and followed by a BLE
 * command that sends the temporary session key. Clearing deleteOnFail afterwards stops the later
 * auth and public-key callbacks from calling deleteUserInfo on their own failures.
 */
package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.GetLtmkResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;

class GetLtmkCallback extends ResultCallback<GetLtmkResult> {



    final AddLockActivity activity;
    GetLtmkCallback(AddLockActivity activity,BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }



    @Override
    public void onSuccess(GetLtmkResult result) {
        GetLtmkResult.SessionKey data = result.getData();
        if (data != null) {
            String sessionTempKey = data.getSession_key();
            activity.lock.setSession_key(sessionTempKey);
            // The seed is set before the BLE send. ByteUtils.hexToBytes turns the two-character
            // hex pairs into bytes.
            AesUtils.setSeed(ByteUtils.hexToBytes(sessionTempKey));
            BleCommands.sendTempSessionKey();
            // Cleared only on a non-null key. A reply with null data leaves the flag set, so later
            // failures still delete user info.
            activity.deleteOnFail = false;
        }
    }

    @Override
    public void onFailure(ApiError error) {
        super.onFailure(error);
    }

}
