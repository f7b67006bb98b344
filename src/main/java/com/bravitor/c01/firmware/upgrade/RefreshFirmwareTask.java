/*
 * When run, restarts the upgrade with the fragment's firmwareList as it is at that moment, not as
 * it was at construction.
 */
package com.bravitor.c01.firmware.upgrade;

class RefreshFirmwareTask implements Runnable {
    final OtaUpdateFragment fragment;

    RefreshFirmwareTask(OtaUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startUpgrade(fragment.firmwareList);
    }
}
