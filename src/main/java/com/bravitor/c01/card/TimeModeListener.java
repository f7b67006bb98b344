/*
 * Switches AddDateCardFragment between its always-valid mode and its time-range mode by showing or
 * hiding the range inputs and setting useTimeRange, which saveCard reads.
 */
package com.bravitor.c01.card;

import android.view.View;
import android.widget.RadioGroup;

import com.bravitor.c01.R;

class TimeModeListener implements RadioGroup.OnCheckedChangeListener {
    final AddDateCardFragment fragment;

    TimeModeListener(AddDateCardFragment addDateCardFragment) {
        this.fragment = addDateCardFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any other checked id, including -1 when the group is cleared, leaves both the layout and
        // useTimeRange as they are.
        if (i != R.id.rb_always) {
            if (i != R.id.rb_time_range)
                return;
            this.fragment.timeRangeLayout.setVisibility(View.VISIBLE);
            this.fragment.useTimeRange = 1;
            return;
        }
        this.fragment.timeRangeLayout.setVisibility(View.GONE);
        this.fragment.useTimeRange = 0;
    }
}
