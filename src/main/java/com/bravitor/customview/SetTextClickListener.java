/*
 * Dialog button handler that copies its DateTimePickerDialog's title field into the given
 * TextView; the title is read at click time, not at construction.
 */
package com.bravitor.customview;

import android.content.DialogInterface;
import android.widget.TextView;

class SetTextClickListener implements DialogInterface.OnClickListener{

    final DateTimePickerDialog owner;
    final TextView textView;

    SetTextClickListener(DateTimePickerDialog dtpd, TextView tv) {
        owner = dtpd;
        textView = tv;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        textView.setText(owner.title);
    }
}
