/*
 * ApiError response whose data holds one int status, with State naming the values 0 (UNSTART) and
 * 1 (UPGRADING).
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CheckGatewayStateResult extends ApiError {

    private CheckResult data;

    public CheckResult getData() {
        return data;
    }

    public static class CheckResult {
        private int status;

        public int getStatus() {
            return status;
        }
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time; only its int constants
     * stay usable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int UNSTART = 0, UPGRADING = 1;
    }
}
