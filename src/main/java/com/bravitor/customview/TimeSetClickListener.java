/*
 * Writes the owning TimePickerDialog's HH:mm text into the target TextView when the dialog button
 * it is attached to is pressed.
 */
package com.bravitor.customview;

import android.content.DialogInterface;
import android.widget.TextView;

class TimeSetClickListener implements DialogInterface.OnClickListener {
        final TimePickerDialog owner;
        final TextView view;

        TimeSetClickListener(final TimePickerDialog owner, final TextView view) {
            this.owner = owner;
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads time at click time, so it reflects the last updateTimeText call.
            this.view.setText(owner.time);
        }
    }
