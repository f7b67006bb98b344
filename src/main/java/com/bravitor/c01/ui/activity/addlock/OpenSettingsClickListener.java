package com.bravitor.c01.ui.activity.addlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Dialog button handler that opens this app's system details page, where the camera permission
 * can be granted by hand.
 */
class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final ScanQRActivity activity;

    OpenSettingsClickListener(ScanQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
