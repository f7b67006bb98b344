/*
 * Screen that lets the user pick how to add a lock: by scanning a QR code or by a Bluetooth scan
 * for nearby locks. Each choice opens the matching scan screen. The QR route always opens its
 * scanner. The Bluetooth route first checks that Bluetooth and location are ready. The screen
 * closes itself when a FinishEvent arrives, so a later step in the flow can clear it from the back
 * stack.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.os.Bundle;
import android.view.View;

import com.bravitor.ble.BleUtils;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.FinishEvent;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;

import org.greenrobot.eventbus.Subscribe;

import drarolin.com.bravitor.R;

public class AddLockSelectWayActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_add_lock_select_way, null);
    }

    @Override
    public void initView(View view) {
        TitleBar titleBar = initTitleBar();
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.add_lock_select_way_title);
        findViewById(R.id.lock_scanner_image_view).setOnClickListener(this);
        findViewById(R.id.lock_scanner_text_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_scanner_image_view:
                Bundle bundle = new Bundle();
                // Mode 1 is neither 2 (gateway) nor 3 (cat eye), the values ScanQRActivity's
                // initView checks, so the scanner shows no extra hint or link.
                bundle.putInt("EXTRA_SCAN_MODE", 1);
                openActivity(ScanQRActivity.class, bundle);
                break;
            case R.id.lock_scanner_text_view:
                // Bluetooth is checked before location, so when both are off only the Bluetooth
                // toast shows.
                if (!BleUtils.isBluetoothEnabled()) {
                    showToastById(R.string.bluetooth_off);
                } else if (!LocationUtil.isLocationReady()) {
                    showToastById(R.string.location_off);
                } else {
                    openActivity(ScanLockActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by EventBus for each posted FinishEvent while this activity is registered as a
     * subscriber.
     */
    @Subscribe
    public void onEvent(FinishEvent event) {
        finish();
    }
}
