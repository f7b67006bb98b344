/*
 * Media-scan callback that shows the video-saved toast once the scan of a saved file finishes; the
 * scanned path and uri are not used.
 */
package com.bravitor.c01.ui.activity.video;

import android.media.MediaScannerConnection;
import android.net.Uri;

import drarolin.com.bravitor.R;

class MediaScanToastListener implements MediaScannerConnection.OnScanCompletedListener {
    final LiveViewActivity activity;

    MediaScanToastListener(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        activity.showToastById(R.string.save_video_success);
    }
}
