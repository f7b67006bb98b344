/*
 * Immutable event carrying one file path string, given at construction.
 */
package com.drarolin.view.library.event;

public class FileDeleteEvent {
    private final String filePath;

    public FileDeleteEvent(String path) {
        filePath = path;
    }

    public String getFilePath() {
        return filePath;
    }
}
