package com.drarolin.net.library.phone.bean;

/**
 * AppQueryAidBindReq: whether a device is bound to the aid yet (status RecordWithDevUid or
 * RecordBindBefore, with its dev_uid).
 */
public class AppQueryAidBindEntity extends BaseAppEntity {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private String status;
        private String dev_uid;

        public String getStatus() {
            return status;
        }

        public String getDev_uid() {
            return dev_uid;
        }
    }
}
