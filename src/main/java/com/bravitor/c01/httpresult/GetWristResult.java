/*
 * ApiError response carrying a list of Wrist entries; getData returns the stored list and setData
 * replaces it.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.Wrist;

import java.util.ArrayList;

public class GetWristResult extends ApiError {


    private ArrayList<Wrist> data;

    public ArrayList<Wrist> getData() {
        return data;
    }

    public void setData(ArrayList<Wrist> data) {
        this.data = data;
    }
}
