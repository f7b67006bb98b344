/*
 * When scheduled on a java.util.Timer, the task calls the fragment from the timer's thread, not
 * the main thread.
 */
package com.bravitor.c01.firmware.upgrade;

import java.util.TimerTask;

/**
 * Each timer tick only calls fetchProgress.
 */
class PollProgressTask extends TimerTask {
    final OtaUpdateFragment fragment;

    PollProgressTask(OtaUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fetchProgress();
    }
}
