/*
 * Click handler for the add entry in the bracelet manager list. It checks that Bluetooth is on and
 * then that location is ready, and stops with a toast at the first check that fails. Otherwise it
 * opens the scan screen with the adapter's lock passed as EXTRA_LOCK.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.util.LocationUtil;

class SwipeAddClickListener implements View.OnClickListener {
    final WristManagerActivitySwipeAdapter adapter;

    SwipeAddClickListener(WristManagerActivitySwipeAdapter outer) {
        adapter = outer;
    }

    @Override
    public void onClick(View view) {
        if (!BleUtils.isBluetoothEnabled()) {
            adapter.showToastById(R.string.ble_disabled);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            adapter.showToastById(R.string.location_disabled);
            return;
        }
        // The inner adapter's open rows are closed before the scan screen opens, if that adapter
        // exists.
        if (null != adapter.adapter) {
            adapter.adapter.closeAllExcept(null);
        }
        Bundle Bundle = new Bundle();
        Bundle.putSerializable("EXTRA_LOCK", adapter.lock);
        adapter.openActivity(ScanWristActivity.class, Bundle);
    }
}
