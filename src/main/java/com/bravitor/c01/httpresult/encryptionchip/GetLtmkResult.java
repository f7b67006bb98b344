/*
 * Response model whose data object carries one session_key string, read through getters only, on
 * top of whatever ApiError holds.
 */
package com.bravitor.c01.httpresult.encryptionchip;

import com.bravitor.c01.net.ApiError;

public class GetLtmkResult extends ApiError {

    public static class SessionKey {
        private String session_key;

        public String getSession_key() {
            return session_key;
        }

    }

    private SessionKey data;

    public SessionKey getData() {
        return data;
    }
}
