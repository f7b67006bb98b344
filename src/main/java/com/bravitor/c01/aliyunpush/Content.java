package com.bravitor.c01.aliyunpush;

import androidx.annotation.Keep;

/**
 * Content of a pass-through push message; only its type is read (9 = the home's locks changed).
 */
@Keep
public class Content {

    private int type;

    public int getType() {
        return type;
    }
}
