/*
 * Runnable that ZigbeeBindFragment posts 100 ms after the page becomes visible; it starts
 * connectDevice.
 */
package com.bravitor.c01.lock.zigbee.ui;

class ConnectRunnable implements Runnable {
    final ZigbeeBindFragment fragment;

    ConnectRunnable(ZigbeeBindFragment zigbeeBindFragment) {
        fragment = zigbeeBindFragment;
    }

    @Override
    public void run() {
        fragment.connectDevice();
    }
}
