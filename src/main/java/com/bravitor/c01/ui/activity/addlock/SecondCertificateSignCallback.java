/*
 * Forwards the server's signature for the uploaded lock certificate to the lock: sign2 is turned
 * from hex into bytes and then into the int form sendCheckInstruction takes. onFinish and
 * onFailure both call deleteUserInfo when deleteOnFail is set. onFailure also shows the error
 * text.
 */
package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.PostSecondrayDeviceCertificateSignResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

/**
 * @description: 上传锁证书给服务器
 **/
class SecondCertificateSignCallback extends ResultCallback<PostSecondrayDeviceCertificateSignResult> {

    private AddLockActivity activity;

    SecondCertificateSignCallback(AddLockActivity activity, BaseActivity softActivity) {
        super(softActivity);

        this.activity = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkTimeouthttpPostSecondCertificate");
        }
    }

    @Override
    public void onSuccess(PostSecondrayDeviceCertificateSignResult postSecondrayDeviceCertificateSignResult) {
        PostSecondrayDeviceCertificateSignResult.Sign sign = postSecondrayDeviceCertificateSignResult.getData();
        // A null data block sends nothing to the lock and triggers no failure handling.
        if (sign != null) {
            // 落锁端校验签名
            BleCommands.sendCheckInstruction(ByteUtils.intsToBytes2(ByteUtils.hexToBytes(sign.getSign2())));
        }
    }

    /**
     * Cleanup runs before the toast and does not depend on whether error is null.
     */
    @Override
    public void onFailure(ApiError error) {
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkFailhttpPostSecondCertificate");
        }
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
