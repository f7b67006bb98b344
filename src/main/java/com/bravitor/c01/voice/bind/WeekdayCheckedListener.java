/*
 * Keeps the weekly fragment's weekMask in step with its seven weekday boxes. A day's value is
 * added when its box is ticked and subtracted when it is unticked. Monday counts 1 and each later
 * day doubles it, up to Sunday at 1 << 6 = 64.
 */
package com.bravitor.c01.voice.bind;

import android.widget.CompoundButton;

import com.bravitor.c01.R;

class WeekdayCheckedListener implements CompoundButton.OnCheckedChangeListener {

        final VoiceWeeklyBindFragment owner;//持有外部类对象的引用

        WeekdayCheckedListener(VoiceWeeklyBindFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            // Each change moves the mask by exactly one day's value. For example, ticking Tuesday
            // and then Friday gives 2 + 16 = 18, and unticking Tuesday afterwards leaves 16.
            if (isChecked) {
                // A view id outside the seven day boxes matches no case and leaves the mask
                // unchanged.
                switch (id) {
                    case R.id.mon_check_box:
                        owner.weekMask += 1;
                        break;
                    case R.id.tue_check_box:
                        owner.weekMask += 1 << 1;
                        break;
                    case R.id.wed_check_box:
                        owner.weekMask += 1 << 2;
                        break;
                    case R.id.thu_check_box:
                        owner.weekMask += 1 << 3;
                        break;
                    case R.id.fri_check_box:
                        owner.weekMask += 1 << 4;
                        break;
                    case R.id.sat_check_box:
                        owner.weekMask += 1 << 5;
                        break;
                    case R.id.sun_check_box:
                        owner.weekMask += 1 << 6;
                        break;
                }
            } else {
                switch (id) {
                    case R.id.mon_check_box:
                        owner.weekMask -= 1;
                        break;
                    case R.id.tue_check_box:
                        owner.weekMask -= 1 << 1;
                        break;
                    case R.id.wed_check_box:
                        owner.weekMask -= 1 << 2;
                        break;
                    case R.id.thu_check_box:
                        owner.weekMask -= 1 << 3;
                        break;
                    case R.id.fri_check_box:
                        owner.weekMask -= 1 << 4;
                        break;
                    case R.id.sat_check_box:
                        owner.weekMask -= 1 << 5;
                        break;
                    case R.id.sun_check_box:
                        owner.weekMask -= 1 << 6;
                        break;
                }
            }
        }
    };
