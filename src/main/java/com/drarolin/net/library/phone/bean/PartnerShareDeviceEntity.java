/*
 * Holds the answer to sharing a device with another account: content gives that account's app_uid,
 * app_envid and the aid it now holds the device under.
 */
package com.drarolin.net.library.phone.bean;

/**
 * PartnerShareDeviceReq: the account the device is now shared with.
 */
public class PartnerShareDeviceEntity extends BaseAppEntity {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private String app_uid;
        private String app_envid;
        private String aid;

        public String getApp_uid() {
            return app_uid;
        }

        public String getApp_envid() {
            return app_envid;
        }

        public String getAid() {
            return aid;
        }
    }
}
