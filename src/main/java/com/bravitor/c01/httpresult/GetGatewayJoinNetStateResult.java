/*
 * ApiError response whose data holds one int join_net_status, with JoinNetStatus naming 1
 * (HAVE_NET) and 0 (NOT_NET).
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GetGatewayJoinNetStateResult extends ApiError {
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface JoinNetStatus {
        int HAVE_NET = 1;
        int NOT_NET = 0;
    }

    private Result data;

    public Result getData() {
        return data;
    }

    public static class Result {

        /**
         * Package-private with no setter; an unset value reads as 0, the same as NOT_NET.
         */
        int join_net_status;

        public int getJoin_net_status() {
            return join_net_status;
        }

    }
}
