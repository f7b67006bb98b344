/*
 * Receives the QR decoder's outcome for ScanQRActivity and finishes the activity afterwards,
 * whether decoding succeeded or failed.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.graphics.Bitmap;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.bravitor.c01.R;

class ScanResultListener implements CodeUtils.AnalyzeCallback {
    final ScanQRActivity activity;

    ScanResultListener(ScanQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnalyzeSuccess(Bitmap bitmap, String result) {
        // scanMode selects the handler: 1 for a lock, 3 for a cat-eye, 2 for a gateway; any other
        // value handles nothing but still finishes.
        if (activity.scanMode == 1) {
            activity.handleLockQrCode(result);
        } else if (activity.scanMode == 3) {
            activity.handleCatEyeQrCode(result);
        } else if (activity.scanMode == 2) {
            activity.handleGatewayQrCode(result);
        }
        activity.finish();
    }

    @Override
    public void onAnalyzeFailed() {
        activity.showToastById(R.string.can_not_parse_qr_code_tip);
        activity.finish();
    }
}
