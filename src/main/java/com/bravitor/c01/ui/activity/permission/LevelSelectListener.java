/*
 * Dialog item listener for choosing a level. The selected index picks both the stored value from
 * levelValues and the label shown from levelOptions, so the two arrays must keep the same length
 * and order.
 */
package com.bravitor.c01.ui.activity.permission;

import android.content.DialogInterface;

class LevelSelectListener implements DialogInterface.OnClickListener {
    final AddPermissionActivity owner;

    LevelSelectListener(AddPermissionActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.level = AddPermissionActivity.levelValues[which];
        String title = owner.levelOptions[which];
        owner.levelView.setText(title);
    }
}
