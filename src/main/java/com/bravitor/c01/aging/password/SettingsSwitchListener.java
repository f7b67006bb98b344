/*
 * Keeps the cycle-password day selection as a bitmask in settings.weekday, with check_1 to check_7
 * mapped to 0x01 to 0x40. A bit is added when its box is checked and subtracted when it is
 * unchecked. It also keeps the two push boxes exclusive and stores the choice in pushType. For
 * example, check_1 and check_3 checked give 0x01 + 0x04 = 5, and then unchecking check_1 leaves 4.
 */
package com.bravitor.c01.aging.password;

import android.widget.CompoundButton;

import com.bravitor.c01.R;

class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final CyclePasswordFragment settings;

    SettingsSwitchListener(CyclePasswordFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Adding and subtracting keeps weekday equal to the OR of the checked boxes only while
        // each box's bit changes once per real toggle, starting from a value that matches the
        // boxes.
        if (isChecked) {
            switch (id) {
                case R.id.check_1:
                    settings.weekday += 0x01;
                    break;
                case R.id.check_2:
                    settings.weekday += 0x02;
                    break;
                case R.id.check_3:
                    settings.weekday += 0x04;
                    break;
                case R.id.check_4:
                    settings.weekday += 0x08;
                    break;
                case R.id.check_5:
                    settings.weekday += 0x10;
                    break;
                case R.id.check_6:
                    settings.weekday += 0x20;
                    break;
                case R.id.check_7:
                    settings.weekday += 0x40;
                    break;
                case R.id.CheckBoxIsPushToApp:
                    if (isChecked) {
                        // Unchecking the gateway box re-enters this listener through the unchecked
                        // branch, which sets pushType to 0. The assignment after it then leaves 1.
                        settings.CheckBoxIsPushToGateway.setChecked(false);
                        settings.pushType = 1;
                    } else {
                        settings.pushType = 0;
                    }
                    break;
                case R.id.CheckBoxIsPushToGateway:
                    if (isChecked) {
                        settings.CheckBoxIsPushToApp.setChecked(false);
                        settings.pushType = 2;
                    } else {
                        settings.pushType = 0;
                    }
                    break;
            }
        } else {
            switch (id) {
                case R.id.check_1:
                    settings.weekday -= 0x01;
                    break;
                case R.id.check_2:
                    settings.weekday -= 0x02;
                    break;
                case R.id.check_3:
                    settings.weekday -= 0x04;
                    break;
                case R.id.check_4:
                    settings.weekday -= 0x08;
                    break;
                case R.id.check_5:
                    settings.weekday -= 0x10;
                    break;
                case R.id.check_6:
                    settings.weekday -= 0x20;
                    break;
                case R.id.check_7:
                    settings.weekday -= 0x40;
                    break;
                // Unchecking either push box, including one unchecked by the other box's handler,
                // clears pushType to 0.
                case R.id.CheckBoxIsPushToApp:
                case R.id.CheckBoxIsPushToGateway:
                    settings.pushType = 0;
                    break;
            }
        }
    }
}
