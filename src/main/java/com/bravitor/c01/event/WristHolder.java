/*
 * Wraps one Wrist entity, fixed at construction and exposed through a getter.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Wrist;

public class WristHolder {
    private Wrist wrist;

    public WristHolder(Wrist wrist) {
        this.wrist = wrist;
    }

    public Wrist getWrist() {
        return wrist;
    }
}
