/*
 * Countdown timer that forwards each tick to a TimeoutListener's onTick2 and the end of the
 * countdown to onTimeout, skipping both when no listener is set.
 */
package com.bravitor.c01.timer;

import android.os.CountDownTimer;

public class TimeoutTimer extends CountDownTimer {

    public interface TimeoutListener {
        void onTick2(long millisUntilFinished);

        void onTimeout();
    }

    private TimeoutListener listener;

    private TimeoutTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public TimeoutTimer(long millisInFuture, long countDownInterval, TimeoutListener listener) {
        this(millisInFuture, countDownInterval);

        this.listener = listener;
    }

    public TimeoutTimer(TimeoutListener listener) {
        // Default countdown runs 20,000 ms with a tick every 1,000 ms.
        this(1000 * 20, 1000);

        this.listener = listener;
    }

    /**
     * Cancels any running countdown first, so the full duration starts over from now.
     */
    public void restart() {
        cancel();
        start();
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onTimeout();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick2(millisUntilFinished);
        }
    }
}
