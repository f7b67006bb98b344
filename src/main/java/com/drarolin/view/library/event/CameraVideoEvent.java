/*
 * Immutable event carrying one video path string, set once.
 */
package com.drarolin.view.library.event;

public class CameraVideoEvent {

    private final String videoPath;

    public CameraVideoEvent(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
