/*
 * Runnable that, when run, restarts the gateway fragment's connection attempt by calling
 * startConnect.
 */
package com.bravitor.c01.pairing;

class GatewayRefreshTask implements Runnable {
    final GatewayBindFragment fragment;

    GatewayRefreshTask(GatewayBindFragment gatewaybindfragment) {
        super();
        fragment = gatewaybindfragment;
    }

    @Override
    public void run() {
        fragment.startConnect();
    }
}
