/*
 * ApiError response whose data is a single Lock, exposed without a setter.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.Lock;

public class GetLockInfoResult extends ApiError {

    private Lock data;

    public Lock getData() {
        return data;
    }
}
