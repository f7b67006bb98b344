/*
 * ApiError response carrying a list of Permission entries; getData returns the stored list itself
 * and setData replaces it.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.Permission;

import java.util.ArrayList;

public class GetPermissionResult extends ApiError {

    private ArrayList<Permission> data;

    public ArrayList<Permission> getData() {
        return data;
    }

    public void setData(ArrayList<Permission> data) {
        this.data = data;
    }
}
