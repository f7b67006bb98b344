/*
 * Click handler that opens or closes MainActivity's drawer through toggleDrawer.
 */
package com.bravitor.c01.ui.activity;

import android.view.View;

class MainSecondClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainSecondClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        mainActivity.toggleDrawer();
    }
}
