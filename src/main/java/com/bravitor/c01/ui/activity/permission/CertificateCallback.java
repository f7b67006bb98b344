/*
 * Handles the server's reply to the certificate request during activation. On success it
 * hex-decodes the service certificate and the random value and sends both to the lock with
 * sendCertificates. On failure it shows the message mapped from the error code. onFinish and
 * onFailure both call the owner's deleteLockInfo.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.httpresult.encryptionchip.GetSecureCertificateResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.ByteUtils;

class CertificateCallback extends ResultCallback<GetSecureCertificateResult> {
    final ActiveLockActivity owner;

    CertificateCallback(ActiveLockActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        owner.deleteLockInfo();
    }

    @Override
    public void onSuccess(GetSecureCertificateResult data) {
        GetSecureCertificateResult.Result certificateResult = data.getData();
        String certificate = certificateResult.getService_certificate();
        String random = certificateResult.getRandom1();

        // Each hex string goes through hexToBytes and then bytesToInts, giving the int-per-byte
        // arrays that BleCommands takes.
        BleCommands.sendCertificates(ByteUtils.bytesToInts(ByteUtils.hexToBytes(certificate)),
                ByteUtils.bytesToInts(ByteUtils.hexToBytes(random)));
    }

    @Override
    public void onFailure(ApiError error) {
        if (null != error) {
            owner.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
        // deleteLockInfo runs even when the error is null and no message is shown.
        owner.deleteLockInfo();
    }
}
