package com.bravitor.c01.firmware.upgrade;

import java.util.TimerTask;

/**
 * Each timer tick only calls fetchProgress.
 */
class OtaTimeoutTask extends TimerTask {
    final OtaUpdateFragment fragment;

    OtaTimeoutTask(OtaUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fetchProgress();
    }
}
