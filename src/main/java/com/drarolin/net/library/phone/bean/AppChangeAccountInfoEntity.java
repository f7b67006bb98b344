/*
 * Holds the answer to an account change: errcode and errmsg from BaseAppEntity, then content with
 * the account's phone number, nickname, avatar and the weixin_ pair. Every field here has only a
 * getter, so values come in only through parsing the answer.
 */
package com.drarolin.net.library.phone.bean;

/**
 * AppChangeAccountInfoReq: the account as changed.
 */
public class AppChangeAccountInfoEntity extends BaseAppEntity {
    /**
     * No initializer and no setter, so this is null unless the parsed answer fills it; check it
     * before reading the account.
     */
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private Account account;

        public Account getAccount() {
            return account;
        }
    }

    /**
     * The account.
     */
    public static class Account {
        private String phone_num;
        private String nickname;
        private String avatar;
        private String weixin_avatar;
        private String weixin_nickname;

        public String getPhone_num() {
            return phone_num;
        }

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
