/*
 * ApiError response holding a Lock list; reads go through a filtering copy rather than returning
 * the stored list.
 */
package com.bravitor.c01.httpresult;

import android.text.TextUtils;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.Lock;

import java.util.ArrayList;

public class GetLockResult extends ApiError {

    private ArrayList<Lock> data;

    /**
     * Returns only the locks that have a serial number.
     */
    public ArrayList<Lock> getData() {
        if (data == null) {
            return null;
        }
        // Each call builds a new list in the original order, so edits to it leave data untouched.
        // Example: sn values "A", "" and null yield only the "A" lock.
        ArrayList<Lock> locks = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Lock lock = data.get(i);
            if (!TextUtils.isEmpty(lock.getSn())) {
                locks.add(lock);
            }
        }
        return locks;
    }

}
