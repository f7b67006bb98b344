/*
 * Wraps one DoorBellData from the aliyunpush package, set at construction and exposed read-only.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.aliyunpush.DoorBellData;

public class DoorBellHolder {
    private DoorBellData doorBell;

    public DoorBellHolder(DoorBellData doorBell) {
        this.doorBell = doorBell;
    }

    public DoorBellData getDoorBell() {
        return doorBell;
    }
}
