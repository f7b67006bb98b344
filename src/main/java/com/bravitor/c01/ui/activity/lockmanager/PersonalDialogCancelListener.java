/*
 * Dialog click listener with an empty onClick, so a button given it takes no action of its own
 * when pressed.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.content.DialogInterface;

class PersonalDialogCancelListener implements DialogInterface.OnClickListener {
    final PersonalActivity activity;

    PersonalDialogCancelListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
