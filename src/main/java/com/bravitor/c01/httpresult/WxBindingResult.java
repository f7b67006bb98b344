/*
 * ApiError response whose data is a WxBinding holding cellphone, code, jwt, token and uid strings,
 * all read-only through getters.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

public class WxBindingResult extends ApiError {

    private WxBinding data;

    public WxBinding getData() {
        return data;
    }

    /**
     * Unlike WxLogin this class is not Serializable, so it cannot go where java.io serialization
     * is required.
     */
    public static class WxBinding {

        private String cellphone;
        private String code;

        private String jwt;
        private String token;
        private String uid;

        public String getCellphone() {
            return cellphone;
        }

        public String getCode() {
            return code;
        }

        public String getJwt() {
            return jwt;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }
    }

}
