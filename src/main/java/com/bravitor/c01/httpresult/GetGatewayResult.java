/*
 * Holder for one Gateway in data; it does not extend ApiError.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.greendao.Gateway;

public class GetGatewayResult {

    private Gateway data;

    public Gateway getData() {
        return data;
    }

}
