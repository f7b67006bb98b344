/*
 * Keeps the two push checkboxes of AddDateCardFragment mutually exclusive and stores the chosen
 * option in the fragment's pushType.
 */
package com.bravitor.c01.card;

import android.widget.CompoundButton;

import com.bravitor.c01.R;

class DateCardCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AddDateCardFragment fragment;

    DateCardCheckListener(AddDateCardFragment addDateCardFragment) {
        this.fragment = addDateCardFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        int i = compoundButton.getId();
        if (i != R.id.checked_first) {
            if (i != R.id.checked_second)
                return;
            // The other box is unchecked before pushType is set. That uncheck calls back here with
            // false and writes 0, so assigning first would leave pushType at 0.
            if (flag) {
                this.fragment.option2Box.setChecked(false);
                this.fragment.pushType = 1;
                return;
            }
            this.fragment.pushType = 0;
            return;
        }
        if (flag) {
            this.fragment.option1Box.setChecked(false);
            this.fragment.pushType = 2;
            return;
        }
        this.fragment.pushType = 0;
    }
}
