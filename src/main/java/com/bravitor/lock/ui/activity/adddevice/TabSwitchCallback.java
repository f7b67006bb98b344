/*
 * Lets the BLE search fragment's listener callback switch AddDeviceActivity to its QR tab.
 */
package com.bravitor.lock.ui.activity.adddevice;

import com.bravitor.c01.scan.FragmentBase;

class TabSwitchCallback implements FragmentBase.Listener {
    final AddDeviceActivity activity;
    TabSwitchCallback(AddDeviceActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCallback() {
            this.activity.showQrTab();
    }
}
