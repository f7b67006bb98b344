/*
 * After a media scan, logs the path and uri and then sends message 98 to the activity's
 * eventHandler; LiveViewHandler answers 98 with the picture-saved toast.
 */
package com.bravitor.c01.ui.activity.video;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

import com.bravitor.c01.util.Logger2;

class ScanResultListener implements MediaScannerConnection.OnScanCompletedListener {

    final LiveViewActivity activity;

    ScanResultListener(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Logger2.warnWithTag("ExternalStorage", "Scanned " + path + ":");
        Logger2.warnWithTag("ExternalStorage", "-> uri=" + uri);

        // 98: picture saved
        Message msg = activity.eventHandler.obtainMessage();
        msg.what = 98;
        activity.eventHandler.sendMessage(msg);
    }
}
