/*
 * Runnable posted 500 ms after the fragment's view is first built, to start the firmware version
 * request.
 */
package com.bravitor.c01.firmware.upgrade;

class VersionRequestRunnable implements Runnable {
    final GatewayFirmwareFragment  fragment;

    VersionRequestRunnable(GatewayFirmwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.requestFirmwareVersion();
    }
}
