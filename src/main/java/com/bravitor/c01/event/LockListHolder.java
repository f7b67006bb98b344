/*
 * Pairs an int code, fixed at construction, with a list of Lock entities that stays null until
 * setLocks is called, so readers must handle a null list.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Lock;

import java.util.ArrayList;

public class LockListHolder {
    private ArrayList<Lock> locks;
    private int code;

    public LockListHolder(int code) {
        this.code = code;
    }

    public ArrayList<Lock> getLocks() {
        return locks;
    }

    public int getCode() {
        return code;
    }

    public void setLocks(ArrayList<Lock> locks) {
        this.locks = locks;
    }
}
