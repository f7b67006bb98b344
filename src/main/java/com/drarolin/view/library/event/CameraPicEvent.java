/*
 * Immutable event carrying one file path string set at construction.
 */
package com.drarolin.view.library.event;

public class CameraPicEvent {
    private final String filePath;

    /**
     * 构造方法
     */
    public CameraPicEvent(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 获取文件路径
     */
    public String getFilePath() {
        return filePath;
    }
}
