package com.drarolin.net.library.phone.bean;

/**
 * AppReg: the registered app's uid and environment id.
 */
public class RegEntity extends BaseAppEntity {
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

        public String getApp_uid() {
            return app_uid;
        }

        public String getApp_envid() {
            return app_envid;
        }
    }
}
