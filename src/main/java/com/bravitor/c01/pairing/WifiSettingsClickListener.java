/*
 * Opens the system Wi-Fi settings screen from the guide dialog's button, starting the standard
 * settings intent action through the fragment.
 */
package com.bravitor.c01.pairing;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {
    final WifiGuideFragment fragment;

    WifiSettingsClickListener(WifiGuideFragment wifiguidefragment) {
        super();
        fragment = wifiguidefragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }
}
