/*
 * ApiError response reporting gateway progress as four ints in data: file_type, is_last, progress
 * and status. Two source-only annotations name int constants for callers to compare against.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GetGatewayProgressResult extends ApiError {

    /**
     * Gatewaytype names 4, 5 and 6 and Gatewaystatus names 0, 1 and 2; neither annotation is
     * applied to a field, so callers compare the raw ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gatewaytype {
        int MCU = 4;
        int WIFI = 5;
        int ZB = 6;
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gatewaystatus {
        int UPING = 0;
        int OK = 1;
        int NO = 2;
    }



    private Result data;
    public Result getData() {
        return data;
    }
    public static class Result{
        int file_type ;
        int is_last ;
        int progress ;
        int status ;

        public int getFile_type() {
            return file_type;
        }

        public int getIs_last() {
            return is_last;
        }

        public int getProgress() {
            return progress;
        }

        public int getStatus() {
            return status;
        }
    }
}
