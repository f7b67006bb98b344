/*
 * ApiError response whose data wraps one sign string, read as getData().getSign().
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

public class GetSecureSignResult extends ApiError {

    private Sign data;

    public Sign getData() {
        return data;
    }

    public static class Sign {
        private String sign;

        public String getSign() {
            return sign;
        }
    }

}
