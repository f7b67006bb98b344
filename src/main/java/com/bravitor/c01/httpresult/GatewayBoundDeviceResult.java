/*
 * Holder for a list of Lock objects in data; unlike most results here it does not extend ApiError.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.greendao.Lock;

import java.util.ArrayList;

public class GatewayBoundDeviceResult {

    private ArrayList<Lock> data;

    public ArrayList<Lock> getData() {
        return data;
    }

    public void setData(ArrayList<Lock> data) {
        this.data = data;
    }
}
