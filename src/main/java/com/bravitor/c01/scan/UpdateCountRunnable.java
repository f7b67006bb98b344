/*
 * Refreshes the BLE button from the owner's list; addBleDevice posts it through scanHandler so the
 * view changes run on that handler's thread. An empty list hides button, label and count, one lock
 * shows button and label only, and two or more also show the size, such as "3".
 */
package com.bravitor.c01.scan;

import android.view.View;

class UpdateCountRunnable implements Runnable {
    final SearchDeviceFragment owner;

    UpdateCountRunnable(SearchDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.bleLocks.size() > 0) {
            if (owner.bleLocks.size() == 1) {
                owner.bleContainer.setVisibility(View.VISIBLE);
                owner.bleLabel.setVisibility(View.VISIBLE);
                owner.bleCountView.setVisibility(View.INVISIBLE);
            } else {
                owner.bleContainer.setVisibility(View.VISIBLE);
                owner.bleLabel.setVisibility(View.VISIBLE);
                owner.bleCountView.setVisibility(View.VISIBLE);
                owner.bleCountView.setText(String.valueOf(owner.bleLocks.size()));
            }
        } else {
            owner.bleContainer.setVisibility(View.INVISIBLE);
            owner.bleLabel.setVisibility(View.INVISIBLE);
            owner.bleCountView.setVisibility(View.INVISIBLE);
        }
    }
}
