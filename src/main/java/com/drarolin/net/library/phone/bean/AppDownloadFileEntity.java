package com.drarolin.net.library.phone.bean;

import java.util.List;

/**
 * AppDownloadFileReq: the event files (pictures, videos) of a device since a time
 * ({num, list:{file number:FileInfo}}).
 */
public class AppDownloadFileEntity extends BaseAppEntity {
    private Content content;

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * The number of files and their list.
     */
    public static class Content {
        private int num;
        private List<FileInfo> list;

        public void setNum(int num) {
            this.num = num;
        }

        public void setList(List<FileInfo> list) {
            this.list = list;
        }
    }

    /**
     * One event file: where it is, when and why it was taken (msg_type call, alarm, InnerCall or
     * LowBattery; file_type image or video).
     */
    public static class FileInfo {
        private String fileNumber;
        private String url;
        private String dev_uid;
        private long upload_date;
        private String src_filename;
        private String msg_type;
        private String file_type;
        private String from_where;
        private String from_id;
        private String deviceNickName;

        public String getFileNumber() {
            return fileNumber;
        }

        public void setFileNumber(String fileNumber) {
            this.fileNumber = fileNumber;
        }

        public String getUrl() {
            return url;
        }

        public String getDev_uid() {
            return dev_uid;
        }

        public long getUpload_date() {
            return upload_date;
        }

        public String getSrc_filename() {
            return src_filename;
        }

        public void setSrc_filename(String src_filename) {
            this.src_filename = src_filename;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public String getFile_type() {
            return file_type;
        }

        public String getFrom_where() {
            return from_where;
        }

        public String getFrom_id() {
            return from_id;
        }

        public void setDeviceNickName(String deviceNickName) {
            this.deviceNickName = deviceNickName;
        }
    }
}
