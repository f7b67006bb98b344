/*
 * ApiError response for a login whose data is a Serializable WxLogin holding twenty-three string
 * fields of profile, identifier and token values. The fields are exposed through getters only,
 * plus a toString that prints them all.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

import java.io.Serializable;

public class GetWxLoginResult extends ApiError {

    private WxLogin data;

    public WxLogin getData() {
        return data;
    }


    /**
     * No serialVersionUID is declared, so adding, removing or renaming a field changes the
     * computed version, and instances written before the change can no longer be read back.
     */
    public static class WxLogin implements Serializable {

        /**
         * Every field is a String, including gender, created_at and update_at, so no parsing
         * happens here and any conversion is left to callers.
         */
        private String country;
        private String unionid;
        private String gender;
        private String city;
        private String openid;
        private String created_at;
        private String remark;
        private String avatar;
        private String source;
        private String accessToken;
        private String uid;
        private String province;
        private String nickname;
        private String update_at;
        private String company;
        private String location;
        private String id;
        private String appUserId;
        private String email;
        private String cellphone;
        /**
         * jwt, token and accessToken are separate fields, each with its own getter; none is
         * derived from another.
         */
        private String jwt;
        private String token;
        private String code;

        /**
         * Getters hand back the stored strings directly, and null means the field was never
         * filled.
         */
        public String getAccessToken() {
            return accessToken;
        }

        public String getAppUserId() {
            return appUserId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCellphone() {
            return cellphone;
        }

        public String getCity() {
            return city;
        }

        public String getCode() {
            return code;
        }

        public String getCompany() {
            return company;
        }

        public String getCountry() {
            return country;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getEmail() {
            return email;
        }

        public String getGender() {
            return gender;
        }

        public String getId() {
            return id;
        }

        public String getJwt() {
            return jwt;
        }

        public String getLocation() {
            return location;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOpenid() {
            return openid;
        }

        public String getProvince() {
            return province;
        }

        public String getRemark() {
            return remark;
        }

        public String getSource() {
            return source;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public String getUnionid() {
            return unionid;
        }

        public String getUpdate_at() {
            return update_at;
        }

        @Override
        public String toString() {
            // Concatenates every field in declaration order as name='value', with accessToken, jwt
            // and token printed in full like the rest. Null fields print as null through string
            // concatenation; for example, country "X" with all else unset gives
            // WxLogin{country='X', unionid='null', ...}.
            return "WxLogin{" +
                    "country='" + country + '\'' +
                    ", unionid='" + unionid + '\'' +
                    ", gender='" + gender + '\'' +
                    ", city='" + city + '\'' +
                    ", openid='" + openid + '\'' +
                    ", created_at='" + created_at + '\'' +
                    ", remark='" + remark + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", source='" + source + '\'' +
                    ", accessToken='" + accessToken + '\'' +
                    ", uid='" + uid + '\'' +
                    ", province='" + province + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", update_at='" + update_at + '\'' +
                    ", company='" + company + '\'' +
                    ", location='" + location + '\'' +
                    ", id='" + id + '\'' +
                    ", appUserId='" + appUserId + '\'' +
                    ", email='" + email + '\'' +
                    ", cellphone='" + cellphone + '\'' +
                    ", jwt='" + jwt + '\'' +
                    ", token='" + token + '\'' +
                    ", code='" + code + '\'' +
                    '}';
        }
    }


}
