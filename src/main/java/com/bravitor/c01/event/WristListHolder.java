/*
 * Holds a list of Wrist entities with no constructor argument, so the list is null until setWrists
 * runs.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Wrist;

import java.util.List;

public class WristListHolder {
    private List<Wrist> wrists;

    public List<Wrist> getWrists() {
        return wrists;
    }

    public void setWrists(List<Wrist> wrists) {
        this.wrists = wrists;
    }
}
