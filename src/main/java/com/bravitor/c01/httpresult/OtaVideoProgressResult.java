/*
 * ApiError response whose data wraps one int num; an unset value reads as 0.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

public class OtaVideoProgressResult extends ApiError {

    private Progress data;

    public Progress getData() {
        return data;
    }

    public static final class Progress {

        private int num;

        public int getNum() {
            return num;
        }
    }

}
