/*
 * ApiError response whose data wraps one long time value; an unset value reads as 0.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

public class GetTimeResult extends ApiError {

    private TimeData data;

    public TimeData getData() {
        return data;
    }

    public static final class TimeData {

        private long time;

        public long getTime() {
            return time;
        }

    }

}
