/*
 * ApiError response wrapping one AgreeUpdate with its Protocol and Privacy records.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

public class GetAgreeResault extends ApiError {

    private AgreeUpdate data;

    public AgreeUpdate getData() {
        return data;
    }

    public void setData(AgreeUpdate data) {
        this.data = data;
    }
}
