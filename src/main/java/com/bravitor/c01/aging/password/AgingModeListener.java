/*
 * Switches the add-password form between permanent and time-range validity when a radio button is
 * chosen. "Forever" hides the range pickers and sets timeMode 0; "range" shows them and sets
 * timeMode 1. submitPassword reads timeMode to choose between the fixed times and the picked ones.
 */
package com.bravitor.c01.aging.password;

import android.view.View;
import android.widget.RadioGroup;

import com.bravitor.c01.R;

class AgingModeListener implements RadioGroup.OnCheckedChangeListener {

    final AgingPasswordFragment fragment;

    AgingModeListener(AgingPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves both the view and timeMode unchanged.
        switch (checkedId) {
            case R.id.radio_forever:
                fragment.timeRangeView.setVisibility(View.GONE);
                fragment.timeMode = 0;
                break;
            case R.id.radio_range:
                fragment.timeRangeView.setVisibility(View.VISIBLE);
                fragment.timeMode = 1;
                break;
        }
    }
}
