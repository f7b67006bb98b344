package com.drarolin.net.library.phone.bean;

/**
 * AppShareDeviceReq: a share token (shown as QR code) and a share number for a device.
 */
public class AppShareDeviceEntity extends BaseAppEntity {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private String share_token;
        private String share_num;

        public String getShare_token() {
            return share_token;
        }

        public String getShare_num() {
            return share_num;
        }
    }
}
