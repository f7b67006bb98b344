/*
 * Keeps the two push check boxes mutually exclusive and mirrors the choice into the fragment's
 * pushType. Checking one box unchecks the other and sets 1 or 2; unchecking a box sets 0.
 */
package com.bravitor.c01.aging.password;

import android.widget.CompoundButton;

import com.bravitor.c01.R;

class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AgingPasswordFragment fragment;

    ExclusiveCheckListener(AgingPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_to_app:
                if (isChecked) {
                    // Unchecking the other box re-enters this listener and sets pushType to 0.
                    // Assigning afterwards leaves the intended 1; the same holds for 2 below.
                    fragment.secondCheckBox.setChecked(false);
                    fragment.pushType = 1;
                } else {
                    fragment.pushType = 0;
                }
                break;
            case R.id.check_to_cat:
                if (isChecked) {
                    fragment.firstCheckBox.setChecked(false);
                    fragment.pushType = 2;
                } else {
                    fragment.pushType = 0;
                }
                break;
        }
    }
}
