/*
 * Click handler that makes MainActivity check the network and connect again.
 */
package com.bravitor.c01.ui.activity;

import android.view.View;

class MainRefreshClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainRefreshClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        mainActivity.checkNetworkAndConnect();
    }
}
