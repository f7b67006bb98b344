/*
 * Keeps AddWeeklyCardFragment's weekdayMask and pushType in step with its checkboxes. Each day box
 * owns one bit: six 1, five 2, four 4, three 8, two 16, one 32, seven 64. A check adds that bit
 * and an uncheck subtracts it, so checking one and three gives 40, and then unchecking three gives
 * 32. The sum stays correct only because CompoundButton reports a change only when the state
 * actually flips, so no bit is added twice. The two push boxes are made exclusive here as well.
 */
package com.bravitor.c01.card;

import android.widget.CompoundButton;

import com.bravitor.c01.R;

class WeeklyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AddWeeklyCardFragment fragment;

    WeeklyCheckListener(AddWeeklyCardFragment addWeeklyCardFragment) {
        this.fragment = addWeeklyCardFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        int i = compoundButton.getId();
        if (flag) {
            switch (i) {
                // Unchecking option1Box first calls back with false and resets pushType to 0; the
                // assignment after it restores 2.
                case R.id.checked_first:
                    this.fragment.option1Box.setChecked(false);
                    this.fragment.pushType = 2;
                    return;
                case R.id.checked_week_three:
                    this.fragment.weekdayMask = this.fragment.weekdayMask + 8;
                    return;
                case R.id.checked_week_two:
                    this.fragment.weekdayMask = this.fragment.weekdayMask + 16;
                    return;
                case R.id.checked_second:
                    this.fragment.option2Box.setChecked(false);
                    this.fragment.pushType = 1;
                    return;
                default:
                    // The nested switch only continues the id matching for the remaining day
                    // boxes; ids that match nothing are ignored.
                    switch (i) {
                        case R.id.checked_week_five:
                            this.fragment.weekdayMask = this.fragment.weekdayMask + 2;
                            return;
                        case R.id.checked_week_four:
                            this.fragment.weekdayMask = this.fragment.weekdayMask + 4;
                            return;
                        case R.id.checked_week_one:
                            this.fragment.weekdayMask = this.fragment.weekdayMask + 32;
                            return;
                        case R.id.checked_week_seven:
                            this.fragment.weekdayMask = this.fragment.weekdayMask + 64;
                            return;
                        case R.id.checked_week_six:
                            this.fragment.weekdayMask = this.fragment.weekdayMask + 1;
                            return;
                        default:
                            return;
                    }
            }
        } else {
            // Clearing either push box resets pushType to 0, whichever option was chosen.
            switch (i) {
                case R.id.checked_first:
                case R.id.checked_second:
                    this.fragment.pushType = 0;
                    return;
                case R.id.checked_week_three:
                    this.fragment.weekdayMask = this.fragment.weekdayMask - 8;
                    return;
                case R.id.checked_week_two:
                    this.fragment.weekdayMask = this.fragment.weekdayMask - 16;
                    return;
                default:
                    // Each subtraction undoes the exact addition made when that box was checked,
                    // so the mask returns to 0 once every day box is cleared.
                    switch (i) {
                        case R.id.checked_week_five:
                            this.fragment.weekdayMask = this.fragment.weekdayMask - 2;
                            return;
                        case R.id.checked_week_four:
                            this.fragment.weekdayMask = this.fragment.weekdayMask - 4;
                            return;
                        case R.id.checked_week_one:
                            this.fragment.weekdayMask = this.fragment.weekdayMask - 32;
                            return;
                        case R.id.checked_week_seven:
                            this.fragment.weekdayMask = this.fragment.weekdayMask - 64;
                            return;
                        case R.id.checked_week_six:
                            this.fragment.weekdayMask = this.fragment.weekdayMask - 1;
                            return;
                        default:
                            return;
                    }
            }
        }
    }
}
