/*
 * Runnable that opens a GATT connection to one device with the service's callback and stores the
 * resulting handle on that service.
 */
package com.alnebex.card;

import android.bluetooth.BluetoothDevice;

final class GattConnectTask implements Runnable {
    private final BluetoothDevice device;
    private DrariroService service;

    GattConnectTask(DrariroService service,BluetoothDevice device){
        this.service = service;
        this.device = device;
    }
    @Override
    public final void run() {
        // autoConnect is false, so a direct connection is attempted once.
        service.bluetoothGatt = this.device.connectGatt(DrariroService.instance.context, false, service.gattCallback);
    }
}
