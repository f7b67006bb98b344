/*
 * Holds the answer to a password reset by phone: after BaseAppEntity's errcode and errmsg, content
 * gives the account's app_uid, app_envid and an Account with nickname and avatars. Fields are read
 * through getters only, with no setters.
 */
package com.drarolin.net.library.phone.bean;

/**
 * AppResetPasswordByPhoneReq: the account whose password was reset.
 */
public class AppResetPasswordByPhoneEntity extends BaseAppEntity {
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
        /**
         * Null unless the answer has an account object; check it before reading the nickname or
         * avatars.
         */
        private Account account;

        public String getApp_uid() {
            return app_uid;
        }

        public String getApp_envid() {
            return app_envid;
        }

        public Account getAccount() {
            return account;
        }
    }

    /**
     * The account.
     */
    public static class Account {
        private String nickname;
        private String avatar;
        private String weixin_avatar;
        private String weixin_nickname;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getWeixin_avatar() {
            return weixin_avatar;
        }

        public String getWeixin_nickname() {
            return weixin_nickname;
        }
    }
}
