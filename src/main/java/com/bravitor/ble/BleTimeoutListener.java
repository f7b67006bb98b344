/*
 * Forwards timer expiry to its owning callback's onTimeout and ignores tick notifications.
 */
package com.bravitor.ble;

import com.bravitor.c01.timer.TimeoutTimer;

class BleTimeoutListener implements TimeoutTimer.TimeoutListener {
    final AbsBleCallback owner;

    BleTimeoutListener(AbsBleCallback owner) {
        this.owner = owner;
    }
    @Override
    public void onTimeout() {
        owner.onTimeout();
    }

    @Override
    public void onTick2(long ms) {
    }
}
