package com.bravitor.c01.aliyunpush;

import androidx.annotation.Keep;

/**
 * Developer fields of a tapped notification: its type (20 = doorbell) and the data, itself JSON
 * (DoorBellData for a doorbell).
 */
@Keep
public class DoorBell {

    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
