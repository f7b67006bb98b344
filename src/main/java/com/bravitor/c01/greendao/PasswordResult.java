package com.bravitor.c01.greendao;

import java.io.Serializable;

/**
 * Outcome of adding a password, handed to PasswordResultActivity: success flag, the message's
 * string id (0 for the generic text) and the screen type (1000 add, 1100 wild password).
 */
public class PasswordResult implements Serializable {

    private static final long serialVersionUID = 1428510036742870371L;
    private boolean addResult;
    private int resId;
    private int type;

    public PasswordResult(boolean addResult, int resId, int type) {
        this.addResult = addResult;
        this.resId = resId;
        this.type = type;
    }

    public boolean isAddResult() {
        return addResult;
    }

    public int getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }
}
