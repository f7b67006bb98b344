/*
 * ApiError response whose data wraps a single uid string in the final Uid class.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

public class GetUidResult extends ApiError {

    private Uid data;

    public Uid getData() {
        return data;
    }


    public static final class Uid {
        private String uid;

        public String getUid() {
            return uid;
        }
    }

}
