/*
 * Models the answer listing whom a device is shared with. Content carries only the count and no
 * list. Each user is a ShareUser, whose setters let calling code build or complete one per list
 * entry, recording in shareNumber the key it was listed under and in deviceSn the device it
 * belongs to.
 */
package com.drarolin.net.library.phone.bean;

import java.io.Serializable;

/**
 * AppQuerySharedDeviceReq: the users a device is shared with ({num, list:{share number:ShareUser}}).
 */
public class AppQuerySharedDeviceEntity extends BaseAppEntity {

    /**
     * The number of shares.
     */
    public static class Content {
        /**
         * Whatever the caller passes to setNum; no list is held beside it, so nothing checks it.
         */
        private int num;

        public void setNum(int num) {
            this.num = num;
        }
    }

    /**
     * A user a device is shared with, by share number.
     */
    public static class ShareUser implements Serializable {
        private String app_aid;
        private String app_uid;
        private String phone_num;
        private String nickname;
        /**
         * Has a getter but no setter, so only parsing fills it.
         */
        private String weixin_nickname;
        private String deviceSn;
        /**
         * Write-only here: set with the key the user was listed under, with no getter to read it
         * back.
         */
        private String shareNumber;

        public String getApp_aid() {
            return app_aid;
        }

        public void setApp_aid(String app_aid) {
            this.app_aid = app_aid;
        }

        public String getApp_uid() {
            return app_uid;
        }

        public void setApp_uid(String app_uid) {
            this.app_uid = app_uid;
        }

        public String getPhone_num() {
            return phone_num;
        }

        public void setPhone_num(String phone_num) {
            this.phone_num = phone_num;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getWeixin_nickname() {
            return weixin_nickname;
        }

        public String getDeviceSn() {
            return deviceSn;
        }

        public void setDeviceSn(String deviceSn) {
            this.deviceSn = deviceSn;
        }

        public void setShareNumber(String shareNumber) {
            this.shareNumber = shareNumber;
        }
    }
}
