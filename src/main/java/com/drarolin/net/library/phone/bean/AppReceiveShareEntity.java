package com.drarolin.net.library.phone.bean;

/**
 * AppReceiveShareReq: the device shared by a QR code, now bound to this account.
 */
public class AppReceiveShareEntity extends BaseAppEntity {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private String dev_uid;
        private String aid;

        public String getDev_uid() {
            return dev_uid;
        }

        public String getAid() {
            return aid;
        }
    }
}
