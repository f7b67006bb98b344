/*
 * Receives Bluetooth adapter state broadcasts for the scan fragment, which registers it in onStart
 * and unregisters it in onStop. It logs each state and, when the adapter reports STATE_ON,
 * restarts the owner's LE scan, since startBleScan does nothing while Bluetooth is off.
 */
package com.bravitor.c01.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravitor.c01.util.Logger2;

class BluetoothStateReceiver extends BroadcastReceiver {
    final SearchDeviceFragment owner;

    BluetoothStateReceiver(SearchDeviceFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // The device extra is logged only when present.
        if (device != null) {
            Logger2.info("EXTRA_DEVICE" + device.getName() + "==>" + device.getAddress() + "\n");
        }

        String action = intent.getAction();

        // Switching on a String throws NullPointerException if the action is null; the registered
        // filter admits only ACTION_STATE_CHANGED.
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing state extra defaults to 0, which matches none of the cases and falls
                // to default.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF: {
                        Logger2.warnWithTag("SearchDeviceFragment", "onReceive---------STATE_OFF");
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        Logger2.warnWithTag("SearchDeviceFragment", "onReceive---------STATE_TURNING_OFF");

                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        Logger2.warnWithTag("SearchDeviceFragment", "onReceive---------STATE_ON");
                        owner.startBleScan();
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        Logger2.warnWithTag("SearchDeviceFragment", "onReceive---------STATE_TURNING_ON");

                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }
}
