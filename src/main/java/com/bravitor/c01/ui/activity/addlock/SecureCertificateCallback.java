/*
 * Sends the server's service certificate and random1 to the lock with
 * BleCommands.sendCertificates, each converted from hex to bytes and then to the int form.
 * onFinish and onFailure both call deleteUserInfo when deleteOnFail is set, so a failed request
 * removes the pending user info. onFailure shows the server's error text first.
 */
package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.GetSecureCertificateResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

/**
 * @description: 获取安全芯片证书回调
 **/
class SecureCertificateCallback extends ResultCallback<GetSecureCertificateResult> {

    private AddLockActivity activity;

    SecureCertificateCallback(AddLockActivity activity, BaseActivity softActivity) {
        super(softActivity);

        this.activity = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkTimeouthttpGetSecureCertificate");
        }
    }

    @Override
    public void onSuccess(GetSecureCertificateResult getSecureCertificateResult) {
        GetSecureCertificateResult.Result cert = getSecureCertificateResult.getData();
        // Missing data returns without sending anything and without calling deleteUserInfo.
        if (cert == null) {
            return;
        }
        // 设置落锁端服务证书
        BleCommands.sendCertificates(ByteUtils.intsToBytes2(ByteUtils.hexToBytes(cert.getService_certificate())),
                ByteUtils.intsToBytes2(ByteUtils.hexToBytes(cert.getRandom1())));
    }

    @Override
    public void onFailure(ApiError error) {
        // Unlike SecondCertificateSignCallback, the toast comes before the cleanup here.
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
        if (activity.deleteOnFail) {
            activity.deleteUserInfo();
            Logger2.warn("delLtmkFailhttpGetSecureCertificate");
        }
    }
}
