/*
 * Hands out packet sequence numbers from 0 to 255 that wrap to 0, e.g. 255 is followed by 0, using
 * a compare-and-set loop so concurrent callers get distinct values within a cycle.
 */
package com.bravitor.ble;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙协议包分包序列
 */
public final class SequenceCounter {

    private static volatile AtomicInteger counter = new AtomicInteger(0);

    public static int nextSequence() {
        if (counter.get() > 0xff) {
            counter.set(0x00);
        }
        int current;
        do {
            current = counter.get();
        } while (!counter.compareAndSet(current, (current + 1) & 0xff));
        return current & 0xff;
    }

    /**
     * 重置序列
     */
    public static void resetSequence() {
        if (counter != null) {
            counter.set(0);
        } else {
            counter = new AtomicInteger(0);
        }
    }

}
