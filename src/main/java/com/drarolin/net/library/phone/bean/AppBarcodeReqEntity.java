package com.drarolin.net.library.phone.bean;

/**
 * AppBarcodeReq: the scan token the device reads from the QR code (it carries the aid and the Wi-Fi).
 */
public class AppBarcodeReqEntity extends BaseAppEntity {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private String scan_token;

        public String getScan_token() {
            return scan_token;
        }
    }
}
