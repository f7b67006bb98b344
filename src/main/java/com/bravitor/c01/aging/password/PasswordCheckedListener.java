/*
 * Keeps the two push-option checkboxes of a TimesPasswordFragment mutually exclusive and turns
 * their state into its pushType: first checked gives 1, second checked gives 2, neither gives 0.
 */
package com.bravitor.c01.aging.password;

import android.widget.CompoundButton;

import com.bravitor.c01.R;

class PasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final TimesPasswordFragment fragment;

    PasswordCheckedListener(TimesPasswordFragment passwordManageFragment) {
        this.fragment = passwordManageFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (compoundButton.getId()) {
            case R.id.cb_first:
                if (z) {
                    // Unchecking the other box first fires its callback, which sets pushType to 0;
                    // setting 1 afterwards makes 1 the final value.
                    this.fragment.secondCheckBox.setChecked(false);
                    this.fragment.pushType = 1;
                    return;
                }
                this.fragment.pushType = 0;
                return;
            case R.id.cb_second:
                if (z) {
                    this.fragment.firstCheckBox.setChecked(false);
                    this.fragment.pushType = 2;
                    return;
                }
                this.fragment.pushType = 0;
                return;
            default:
                return;
        }
    }
}
