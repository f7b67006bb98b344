/*
 * Keeps AddCardFragment's two push checkboxes exclusive and records the choice in its pushType: 2
 * for ck1 and 1 for ck2.
 */
package com.bravitor.c01.card;

import android.widget.CompoundButton;

import com.bravitor.c01.R;

class PeriodCardCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AddCardFragment fragment;

    PeriodCardCheckListener(AddCardFragment addCardFragment) {
        this.fragment = addCardFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        int i = compoundButton.getId();
        if (i != R.id.activity_actual_card_ck1) {
            if (i != R.id.activity_actual_card_ck2)
                return;
            // The other box is unchecked before pushType is assigned. If that box also reports
            // here, the 0 it writes is then overwritten by the value for the box just checked.
            if (flag) {
                this.fragment.firstCheckBox.setChecked(false);
                this.fragment.pushType = 1;
                return;
            }
            this.fragment.pushType = 0;
            return;
        }
        if (flag) {
            this.fragment.secondCheckBox.setChecked(false);
            this.fragment.pushType = 2;
            return;
        }
        this.fragment.pushType = 0;
    }
}
