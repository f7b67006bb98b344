/*
 * Handles the loading dialog's button: stops the application's BLE device scanning, disconnects it
 * if connected, resets its callbacks, releases it, then dismisses the dialog.
 */
package com.bravitor.customview;

import android.view.View;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.BleDevice;

class StopDeviceClickListener implements View.OnClickListener{

    final LoadingDialogFragment owner;

    StopDeviceClickListener(LoadingDialogFragment loadingDialogFragment) {
        owner = loadingDialogFragment;
    }

    @Override
    public void onClick(View view) {
        BleDevice device = BaseApplication.getDevice();
        // Keeps calling stopScan until isScanning reports false.
        while (device.isScanning()) {
            device.stopScan();
        }
        if (device.isConnected()) {
            device.disconnectByUser();
        }
        device.notifyCallbackReset();
        device.release();
        owner.dismiss();

    }
}
