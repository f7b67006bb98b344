/*
 * ApiError response carrying a list of Password entries; getData returns the stored list itself
 * and setData replaces it.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.Password;

import java.util.ArrayList;

public class GetPasswordResult extends ApiError {

    private ArrayList<Password> data;

    public ArrayList<Password> getData() {
        return data;
    }

    public void setData(ArrayList<Password> data) {
        this.data = data;
    }
}
