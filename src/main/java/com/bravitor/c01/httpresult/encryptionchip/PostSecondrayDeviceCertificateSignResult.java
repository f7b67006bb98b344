/*
 * Response model extending ApiError whose data object carries one string, sign2, exposed only
 * through a getter.
 */
package com.bravitor.c01.httpresult.encryptionchip;

import com.bravitor.c01.net.ApiError;

public class PostSecondrayDeviceCertificateSignResult extends ApiError {
    public static class Sign {
        private String sign2;

        public String getSign2() {
            return sign2;
        }
    }

    private Sign data;

    public Sign getData() {
        return data;
    }
}
