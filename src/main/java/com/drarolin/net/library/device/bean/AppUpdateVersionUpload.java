/*
 * Read-only report of firmware download progress for device devUid.
 */
package com.drarolin.net.library.device.bean;

/**
 * UpdateVersionUpload: firmware download progress (updateState 1 start, 2 downloading, 3 failed, 4 done).
 */
public class AppUpdateVersionUpload extends CmdInfo {
    private String devUid;
    private int updateState;
    private int downloadSize;
    private int totalSize;

    public String getDevUid() {
        return devUid;
    }

    public int getUpdateState() {
        return updateState;
    }

    /**
     * Progress is downloadSize out of totalSize, e.g. 512 of 2048 is a quarter done.
     */
    public int getDownloadSize() {
        return downloadSize;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
