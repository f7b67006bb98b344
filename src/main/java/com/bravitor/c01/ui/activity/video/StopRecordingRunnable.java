/*
 * Stops the camera's recording; any exception, including one from a null camera, is printed and
 * swallowed.
 */
package com.bravitor.c01.ui.activity.video;

class StopRecordingRunnable implements Runnable {
    final LiveViewActivity activity;

    StopRecordingRunnable(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.camera.stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
