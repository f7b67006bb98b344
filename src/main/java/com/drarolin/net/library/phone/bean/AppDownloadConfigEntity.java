/*
 * Describes the account and its devices for a config download, filled by calling code through
 * setters rather than read back. The entity holds one AccountInfo, which bundles a count, the
 * account and a list of DeviceInfo. Only setters exist on those outer levels and getters only on
 * Account, so values flow in from the caller and out through serialization such as
 * BaseAppEntity.toString.
 */
package com.drarolin.net.library.phone.bean;

import java.util.List;

/**
 * AppDownloadConfigReq: the account and its devices.
 */
public class AppDownloadConfigEntity extends BaseAppEntity {
    private AccountInfo account;

    public void setAccount(AccountInfo account) {
        this.account = account;
    }

    /**
     * The account with the number and list of its devices.
     */
    public static class AccountInfo {
        /**
         * Set apart from deviceInfos; nothing ties it to the list's size.
         */
        private int num;
        private Account account;
        private List<DeviceInfo> deviceInfos;

        public void setNum(int num) {
            this.num = num;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public void setDeviceInfos(List<DeviceInfo> deviceInfos) {
            this.deviceInfos = deviceInfos;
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

    /**
     * A device of the account, by the key it is listed under.
     */
    public static class DeviceInfo {
        private String dev_uid;
        private String sn;
        private String app_aid;
        /**
         * The only DeviceInfo field with a setter; dev_uid, sn and app_aid have none, so only
         * parsing fills them.
         */
        private String deviceNumber;

        public void setDeviceNumber(String deviceNumber) {
            this.deviceNumber = deviceNumber;
        }
    }
}
