/*
 * Handles the server's reply to the authentication-success request made while adding a lock. On
 * success it passes the device public sign from the response to the lock over BLE as the next
 * key-negotiation step. On failure, and again in onFinish, it calls the activity's deleteUserInfo,
 * but only while deleteOnFail is still true; GetLtmkCallback clears that flag once a session key
 * arrives.
 */
package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.PostAuthenticationSuccessResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

class AddLockAuthCallback extends ResultCallback<PostAuthenticationSuccessResult> {


    final AddLockActivity activity;
    AddLockAuthCallback(AddLockActivity activity,BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkTimeouthttpPostAuthenticationSuccessForDeviceSign");
        }
    }

    @Override
    public void onSuccess(PostAuthenticationSuccessResult result) {
        // A null data object ends the step quietly: nothing is sent to the lock, and no error is
        // shown.
        PostAuthenticationSuccessResult.Sign sign = result.getData();
        if (sign != null) {
            BleCommands.sendKeyNegotiation(sign.getDevice_public_sign_b());
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (activity.deleteOnFail) {

            activity.deleteUserInfo();
            Logger2.warn("delLtmkFailhttpPostAuthenticationSuccessForDeviceSign");
        }
        // The activity cleanup runs before the base failure handling, whatever that does with the
        // error.
        super.onFailure(error);
    }

}
