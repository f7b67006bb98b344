/*
 * Starts recording to savePath and returns early if the camera is missing or startRecording
 * returns false. Otherwise it clears the camera listener, sets the thumbnail path and sends empty
 * message 0 to the activity's handler.
 */
package com.bravitor.c01.ui.activity.video;

class StartRecordingRunnable implements Runnable {
    final LiveViewActivity activity;

    StartRecordingRunnable(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.camera == null || !activity.camera.startRecording(activity.savePath, true)) {
            return;
        }

        activity.camera.SetCameraListener(null);

        activity.camera.setThumbnailPath(activity.savePath, activity.appContext);
        activity.handler.sendEmptyMessage(0);
    }
}
