/*
 * Response model extending ApiError whose data object carries one string, device_public_sign_b,
 * exposed through a getter with no setter.
 */
package com.bravitor.c01.httpresult.encryptionchip;

import com.bravitor.c01.net.ApiError;

public class PostAuthenticationSuccessResult extends ApiError {

    public static class Sign {
        private String device_public_sign_b;

        public String getDevice_public_sign_b() {
            return device_public_sign_b;
        }
    }

    private Sign data;

    public Sign getData() {
        return data;
    }
}
