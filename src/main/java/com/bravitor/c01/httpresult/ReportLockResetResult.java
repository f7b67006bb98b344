package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

/**
 * Reply to a lock's factory-reset report: the lock's new dev_code.
 */
public class ReportLockResetResult extends ApiError {

    private ResetData data;

    public ResetData getData() {
        return data;
    }

    public static final class ResetData {

        private String dev_code;

        public String getDev_code() {
            return dev_code;
        }
    }
}
