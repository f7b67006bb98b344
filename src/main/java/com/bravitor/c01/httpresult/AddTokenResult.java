/*
 * Response wrapper that extends ApiError and carries one TokenResult in data. The nested
 * TokenResult has getters only, so its fields are filled without any setter shown here.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

public class AddTokenResult extends ApiError {

    private TokenResult data;

    public TokenResult getData() {
        return data;
    }

    public void setData(TokenResult data) {
        this.data = data;
    }

    public static class TokenResult {
        private String created_at;
        private String password;
        private String remark;
        private String sn;
        /**
         * Plain int, so an absent value reads as 0 rather than null.
         */
        private int type;

        public String getCreated_at() {
            return created_at;
        }

        public String getPassword() {
            return password;
        }

        public String getRemark() {
            return remark;
        }

        public String getSn() {
            return sn;
        }

        public int getType() {
            return type;
        }
    }
}
