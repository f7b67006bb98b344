package com.drarolin.net.library.phone.bean;

/**
 * AppAidReq: a new aid (app id) to bind a device to.
 */
public class AppAidEntity extends BaseAppEntity {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private String aid;

        public String getAid() {
            return aid;
        }
    }
}
