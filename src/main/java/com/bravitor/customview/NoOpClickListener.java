/*
 * Dialog button handler whose click does nothing; it only keeps a reference to its
 * DateTimePickerDialog.
 */
package com.bravitor.customview;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener{
    final DateTimePickerDialog owner;

    NoOpClickListener(DateTimePickerDialog dtpd) {
        owner = dtpd;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
