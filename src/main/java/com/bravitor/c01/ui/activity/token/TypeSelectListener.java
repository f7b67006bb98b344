/*
 * Dialog list handler: the tapped position picks matching entries from DIGITS and typeNames, which
 * must both cover that index, storing the type and showing its name.
 */
package com.bravitor.c01.ui.activity.token;

import android.content.DialogInterface;

class TypeSelectListener implements DialogInterface.OnClickListener {
    final AddTokenActivity activity;

    TypeSelectListener(AddTokenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.type = AddTokenActivity.DIGITS[which];
        String typeName = activity.typeNames[which];
        activity.typeView.setText(typeName);
    }
}
