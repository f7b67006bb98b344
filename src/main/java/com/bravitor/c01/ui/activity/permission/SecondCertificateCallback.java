/*
 * Handles the server's signature over the lock's secondary certificate. When the reply has data,
 * it hex-decodes sign2 and sends it to the lock with sendCheckInstruction; a reply without data
 * sends nothing. onFinish and onFailure both call the owner's deleteLockInfo.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.PostSecondrayDeviceCertificateSignResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.ByteUtils;

class SecondCertificateCallback extends ResultCallback<PostSecondrayDeviceCertificateSignResult> {
    final ActiveLockActivity owner;

    SecondCertificateCallback(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        owner.deleteLockInfo();
    }

    @Override
    public void onSuccess(PostSecondrayDeviceCertificateSignResult data) {
        PostSecondrayDeviceCertificateSignResult.Sign signResult = data.getData();
        if (signResult != null){
            String sign2 = signResult.getSign2();
            // The hex signature is turned into the int-per-byte form that the BLE command builder
            // takes.
            BleCommands.sendCheckInstruction(ByteUtils.bytesToInts(ByteUtils.hexToBytes(sign2)));
        }
    }

    @Override
    public void onFailure(ApiError error) {
        // deleteLockInfo runs before the error is shown, and it runs even when the error is null.
        owner.deleteLockInfo();
        if (null != error) {
            owner.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
